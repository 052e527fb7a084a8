/*
 * Shows the cropped image whose file path arrives in the "imagepath" argument, decoding it from
 * disk into an ImageView under the result title.
 */
package com.pelnenix.bearing.client.debug.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.pelnenix.bearing.R;

public class DebugImageCropperResultFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		getActivity().setTitle(getString(R.string.image_cropper_result_title));

		View rootView = inflater.inflate(R.layout.debug_image_cropper_result, container, false);

		Bundle bundle = this.getArguments();
		// Without arguments the image view keeps its layout default; decodeFile returns null for a
		// missing or unreadable file, which leaves the view empty.
		if (bundle != null) {

			Bitmap imageBitmap = BitmapFactory.decodeFile(bundle.getString("imagepath"));

			ImageView imageDebugView = rootView.findViewById(R.id.results_image);
			imageDebugView.setImageBitmap(imageBitmap);
		}

		return rootView;

	}


}
