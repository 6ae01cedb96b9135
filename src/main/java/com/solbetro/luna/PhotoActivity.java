/*
 * Lets the user attach a photo, taken with the camera or picked from the gallery, and mail it with
 * an optional name and message. onCreateView wires the buttons to onClick, which starts a camera
 * or gallery request. onActivityResult turns the returned URI into a file path kept in
 * selectedImagePath and enables the send button, and sendMail later reads that path as the
 * attachment. Header buttons go to a shared HeaderMenuListener, while the navigation buttons move
 * the main pager.
 */
package com.solbetro.luna;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.Toast;

import com.solbetro.luna.utility.AppData;

import java.io.File;

public class PhotoActivity extends Fragment implements View.OnClickListener {

	private FragmentActivity activity;

	private FrameLayout rootView;

	/**
	 * Absolute filesystem path of the attached image; set only in onActivityResult and turned into
	 * a file URI by sendMail.
	 */
	private String selectedImagePath;

	private Button btnSendPhoto, btnChooseFromGallery, btnTakeAPicture,
			btnNextView1, btnNextView2, btnNextView3;

	private ImageButton btnHome, btnFace, btnOff;

	private Uri uriImage = null;

	private HeaderMenuListener headerMenu;

	private EditText etName, etMailBody;

	// The camera writes its picture here; told nowhere, it often gives back no URI.
	private static final File CAMERA_FILE = new File(
			Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "luna.jpg");

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Kept for showing toasts and running the MediaStore query in getActualPathFromUri.
		this.activity = super.getActivity();
		rootView = (FrameLayout) inflater.inflate(R.layout.photo, container,
				false);

		btnSendPhoto = (Button) rootView.findViewById(R.id.btnSendPhoto);
		btnSendPhoto.setOnClickListener(this);
		// Starts disabled and is enabled only after an OK result, so sendMail cannot run through
		// this button before selectedImagePath has been set.
		btnSendPhoto.setEnabled(false);

		btnChooseFromGallery = (Button) rootView
				.findViewById(R.id.btnChooseFromGallery);
		btnChooseFromGallery.setOnClickListener(this);

		btnTakeAPicture = (Button) rootView.findViewById(R.id.btnTakeAPicture);
		btnTakeAPicture.setOnClickListener(this);

		etName = (EditText) rootView.findViewById(R.id.etName);
		etMailBody = (EditText) rootView.findViewById(R.id.etMailBody);

		/**
		 * Header buttons START
		 */
		headerMenu = new HeaderMenuListener(activity);

		btnHome = (ImageButton) rootView.findViewById(R.id.btnHome);
		btnHome.setOnClickListener(headerMenu);
		btnFace = (ImageButton) rootView.findViewById(R.id.btnFace);
		btnFace.setOnClickListener(headerMenu);
		btnOff = (ImageButton) rootView.findViewById(R.id.btnOff);
		btnOff.setOnClickListener(headerMenu);

		/**
		 * Header buttons END
		 */
		/**
		 * Navigation buttons (TOP)
		 */
		btnNextView1 = (Button) rootView.findViewById(R.id.btnNextView1);
		btnNextView1.setOnClickListener(this);
		btnNextView2 = (Button) rootView.findViewById(R.id.btnNextView2);
		btnNextView2.setOnClickListener(this);
		btnNextView3 = (Button) rootView.findViewById(R.id.btnNextView3);
		btnNextView3.setOnClickListener(this);

		return rootView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnNextView1:
			// Moves the pager one page forward with smooth scrolling, for example from page 0 to
			// page 1.
			MainActivity.getVpMain().setCurrentItem(
					MainActivity.getVpMain().getCurrentItem() + 1, true);

			break;
		case R.id.btnNextView2:
			// The two other navigation buttons leave the move to HeaderMenuListener.navigateRight,
			// passing 2 and 3.
			HeaderMenuListener.navigateRight(2);
			break;
		case R.id.btnNextView3:
			HeaderMenuListener.navigateRight(3);
			break;
		case R.id.btnTakeAPicture:
			takeAPicture();
			break;
		case R.id.btnChooseFromGallery:
			chooseFromGallery();
			break;
		case R.id.btnSendPhoto:
			sendMail();
			break;
		default:
			break;
		}

	}

	private void sendMail() {
		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		emailIntent.setType("image/jpeg");

		emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { "photos@mail.example" });
		emailIntent.putExtra(Intent.EXTRA_BCC, new String[] { "archive@mail.example" });

		// the mail subject
		emailIntent.putExtra(Intent.EXTRA_SUBJECT,
				getString(R.string.photo_mail_subject));

		/**
		 * Proveri polja
		 */
		String userText = etName.getText().toString().trim();
		// A label is added only when a field is non-empty: name "abc" with an empty message gives
		// the label + " abc\n", and two empty fields give an empty text.
		if (!userText.equalsIgnoreCase("")) {
			userText = getString(R.string.photo_mail_user) + " " + userText
					+ "\n";
		}
		String bodyText = etMailBody.getText().toString().trim();
		if (!bodyText.equalsIgnoreCase("")) {
			bodyText = getString(R.string.photo_mail_body) + " " + bodyText;
		}
		emailIntent.putExtra(Intent.EXTRA_TEXT, userText + bodyText);
		// add attachment
		emailIntent.putExtra(Intent.EXTRA_STREAM,
				Uri.parse("file://" + selectedImagePath));
		// The chooser lets the user pick which mail app sends the message.
		startActivity(Intent.createChooser(emailIntent, getString(R.string.photo_mail_choose)));
	}

	private void chooseFromGallery() {
		Intent photoPickerIntent;

		photoPickerIntent = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		photoPickerIntent.setType("image/*");
		startActivityForResult(photoPickerIntent,
				AppData.REQUEST_CODE.GET_IMAGE_FROM_GALLERY.value());

	}

	private void takeAPicture() {
		Intent photoPickerIntent;

		photoPickerIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera writes the full image to CAMERA_FILE, so each new capture overwrites the
		// previous one.
		photoPickerIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(CAMERA_FILE));
		startActivityForResult(photoPickerIntent,
				AppData.REQUEST_CODE.GET_IMAGE_FROM_INTENT.value());

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		Log.d("luna", "onActivityResult requestCode: " + requestCode);
		// Camera and gallery results share this handler. The gallery delivers the image URI in
		// data; the camera may deliver none, having written CAMERA_FILE.
		if (requestCode == AppData.REQUEST_CODE.GET_IMAGE_FROM_INTENT.value()
				|| requestCode == AppData.REQUEST_CODE.GET_IMAGE_FROM_GALLERY
						.value()) {
			if (resultCode == Activity.RESULT_OK) {
				// The URI in data is used when present; otherwise, as with the camera, the code
				// falls back to the fixed CAMERA_FILE.
				uriImage = (data != null && data.getData() != null) ? data.getData() : Uri.fromFile(CAMERA_FILE);

				// A file URI already holds the path, while a content URI from the gallery is
				// resolved through the MediaStore DATA column.
				selectedImagePath = "file".equals(uriImage.getScheme()) ? uriImage.getPath() : getActualPathFromUri(uriImage);
				
				Toast.makeText(activity, R.string.photo_image_attached,
						Toast.LENGTH_SHORT).show();
				btnSendPhoto.setEnabled(true);

			} else if (resultCode == Activity.RESULT_CANCELED) {
				// Only uriImage is cleared, so an earlier selectedImagePath and the enabled send
				// button remain. Result codes other than OK and canceled are ignored.
				uriImage = null;
				Log.d("luna", "Failed to get image");
				Toast.makeText(activity, R.string.photo_image_attach_failed,
						Toast.LENGTH_SHORT).show();

			}
		}
	}

	/**
	 * Reads the DATA column from the first row of the query result. This needs the URI to match at
	 * least one row. managedQuery ties the cursor's lifetime to the activity.
	 */
	public String getActualPathFromUri(Uri contentUri) {
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = activity.managedQuery(contentUri, proj, null, null, null);
		int column_index = cursor
				.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);

	}

}
