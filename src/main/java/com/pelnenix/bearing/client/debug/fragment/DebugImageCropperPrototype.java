package com.pelnenix.bearing.client.debug.fragment;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.pelnenix.bearing.R;
import com.pelnenix.view.CropImageView;
import com.newrelic.agent.android.instrumentation.BitmapFactoryInstrumentation;

public class DebugImageCropperPrototype extends Fragment {

	public Bitmap cropped = null;

	private static int RESULT_LOAD_IMAGE = 1;

	private CropImageView cropView;

	/**
	 * Button listener
	 */
	private final View.OnClickListener btnListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {

				case R.id.button_crop:
					// Save off the result as a Bitmap
					cropped = cropView.getCroppedBitmap();

					if(cropped == null){
						return;
					}

					//Create the bundle
					Bundle bundle = new Bundle();

					//Add your data to bundle
					bundle.putParcelable("imagebmp", cropped);

					//Add the bundle to the fragment
					Fragment fragment = new DebugImageCropperResultFragment();
					fragment.setArguments(bundle);

					//Add the fragment
					FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
					FragmentTransaction ft=fragmentManager.beginTransaction();
					ft.replace(getId(), fragment, "debug_fragment_tag");
					ft.commit();

					break;
				case R.id.button_change_image:
					getNewImage();
					break;
				case R.id.button_rotate_image:
					cropView.rotateImage(CropImageView.RotateDegrees.ROTATE_90D);
					break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		getActivity().setTitle(getString(R.string.image_cropper_title));

		View rootView = inflater.inflate(R.layout.debug_image_cropper_prototype, container, false);

		findViews(rootView);

		//Start loading an image to the cropper
		getNewImage();

		return rootView;
	}

	/**
	 * To get a new image from the device (from the gallery)
	 */
	public void getNewImage(){
		Intent loadImageFromGalleryIntent = new Intent(Intent.ACTION_PICK,
				android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

		startActivityForResult(loadImageFromGalleryIntent, RESULT_LOAD_IMAGE);
	}

	/**
	 * To get an image in the View
	 */
	private void findViews(View rootView) {
		cropView = (CropImageView) rootView.findViewById(R.id.crop_image_view);
		rootView.findViewById(R.id.button_change_image).setOnClickListener(btnListener);
		rootView.findViewById(R.id.button_rotate_image).setOnClickListener(btnListener);
		rootView.findViewById(R.id.button_crop).setOnClickListener(btnListener);
	}

	/**
	 * When the activity opens from pick, get the data, and open it into the cropper
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode,  Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == RESULT_LOAD_IMAGE &&
				resultCode == Activity.RESULT_OK &&
				null != data) {

			Uri selectedImage = data.getData();
			String[] filePathColumn = { MediaStore.Images.Media.DATA };

			Cursor cursor = getActivity().getContentResolver().query(
					selectedImage, filePathColumn, null, null, null);
			cursor.moveToFirst();

			int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
			String picturePath = cursor.getString(columnIndex);
			cursor.close();

			cropView.setImageBitmap(BitmapFactoryInstrumentation.decodeFile(picturePath));
		}
	}

}
