package com.pelnenix.bearing.client.debug.fragment;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.pelnenix.bearing.R;
import com.pelnenix.view.CropImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class DebugImageCropperPrototype extends Fragment {

	public Bitmap cropped = null;

	private static int RESULT_LOAD_IMAGE = 1;

	private CropImageView cropView;

	private String picturePath;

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

					//Add your data to bundle, as a file: a large bitmap is too big for the saved state
					File croppedFile = new File(getActivity().getCacheDir(), "cropped.png");
					try (FileOutputStream out = new FileOutputStream(croppedFile)) {
						cropped.compress(Bitmap.CompressFormat.PNG, 100, out);
					} catch (IOException e) {
						Toast.makeText(getActivity(), "Unable to keep the cropped image", Toast.LENGTH_SHORT).show();
						return;
					}
					bundle.putString("imagepath", croppedFile.getPath());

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

		//Start loading an image to the cropper, unless the view is recreated with the picked one
		if (savedInstanceState == null) {
			getNewImage();
		} else {
			picturePath = savedInstanceState.getString("picturePath");
			cropView.setImageBitmap(BitmapFactory.decodeFile(picturePath));
		}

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
		cropView = rootView.findViewById(R.id.crop_image_view);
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

			//A provider without a file path column, or without the row, gives no picture
			int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
			picturePath = columnIndex >= 0 && cursor.moveToFirst() ? cursor.getString(columnIndex) : null;
			cursor.close();

			cropView.setImageBitmap(BitmapFactory.decodeFile(picturePath));
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("picturePath", picturePath);
	}

}
