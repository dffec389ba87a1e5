/*
 * Profile edit screen. It fills each row from the "jiepaoconfig" preferences and shows the
 * portrait file on external storage, or a default image. Each row change goes through update,
 * which runs a service Callable on its own executor, waits for its answer and toasts the outcome.
 * The new value is written to the preferences and the label only when the answer is "true", so
 * local state follows the server. A portrait pick leaves for the gallery through
 * startActivityForResult and comes back in onActivityResult, which uploads the image as Base64 and
 * then saves it to the path onCreate reads.
 */
package org.yp.jiepao;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class InfoEdit extends Activity {

	/**
	 * Request code that onActivityResult matches to tell the gallery pick apart from any other
	 * result.
	 */
	private static final int PICK_PORTRAIT = 1;

	private SharedPreferences sp;
	private String userId;
	private TextView name, gender, birthday, weight, city;
	private ImageView portrait;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.infoedit);

		sp = getSharedPreferences("jiepaoconfig", MODE_PRIVATE);
		// With no stored user this falls back to "00000", which is then used both as the server id
		// and as the portrait file name.
		userId = sp.getString("userId", "00000");

		name = (TextView) super.findViewById(R.id.name);
		name.setText(sp.getString("userName", ""));
		gender = (TextView) super.findViewById(R.id.gender);
		// Gender is stored as a boolean with true meaning male, so a missing key shows male.
		gender.setText(sp.getBoolean("gender", true) ? R.string.male : R.string.female);
		birthday = (TextView) super.findViewById(R.id.birthday);
		birthday.setText(sp.getString("birthday", ""));
		weight = (TextView) super.findViewById(R.id.weight);
		weight.setText(sp.getString("weight", ""));
		city = (TextView) super.findViewById(R.id.city);
		city.setText(sp.getString("city", ""));

		portrait = (ImageView) super.findViewById(R.id.infoeditportrait);
		// This is the same path saveMyBitmap writes, external storage +
		// "/jiepao/portrait/<userId>.jpg", so a portrait saved after an upload shows here on the
		// next visit.
		String path = Environment.getExternalStorageDirectory().getPath() + "/jiepao/portrait/" + userId + ".jpg";
		if (new File(path).exists()) {
			portrait.setImageBitmap(BitmapFactory.decodeFile(path));
		} else {
			portrait.setImageResource(R.drawable.profle);
		}

		super.findViewById(R.id.infoeditback).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		super.findViewById(R.id.infoeditre1).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The key names both the preference to write and, inside editText, the service to
				// call.
				editText("昵称", name, "userName");
			}
		});

		super.findViewById(R.id.infoeditre2).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The pick is limited to external-storage images, and its result returns to
				// onActivityResult with PICK_PORTRAIT.
				Intent intent = new Intent(Intent.ACTION_PICK, null);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				startActivityForResult(intent, PICK_PORTRAIT);
			}
		});

		super.findViewById(R.id.infoeditre3).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(InfoEdit.this).setTitle("性别")
				.setItems(new String[] { getString(R.string.male), getString(R.string.female) },
						new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// which is the index into the two items: 0 is male and 1 is female.
						boolean isMale = which == 0;
						// The preference and the label change only after the server confirms, so a
						// failed update leaves the old gender shown.
						if (update(new UpdateGenderService(userId, isMale))) {
							sp.edit().putBoolean("gender", isMale).commit();
							gender.setText(isMale ? R.string.male : R.string.female);
						}
					}
				}).show();
			}
		});

		super.findViewById(R.id.infoeditre4).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The stored date is split on "-". For example, "1990-05-07" opens the picker at
				// year 1990, month index 4 and day 7. With no stored birthday it opens at
				// 1990-01-01. Parsing expects three numeric parts.
				String[] date = sp.getString("birthday", "1990-01-01").split("-");
				new DatePickerDialog(InfoEdit.this, new DatePickerDialog.OnDateSetListener() {

					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						// The picker's month is 0-based, so adding 1 and zero-padding rebuilds the
						// stored form. For example, 1990, 4, 7 becomes "1990-05-07", the same
						// format the birthday row splits.
						String value = String.format("%04d-%02d-%02d", year, monthOfYear + 1, dayOfMonth);
						if (update(new UpdateBirthdayService(userId, value))) {
							sp.edit().putString("birthday", value).commit();
							birthday.setText(value);
						}
					}
				}, Integer.parseInt(date[0]), Integer.parseInt(date[1]) - 1, Integer.parseInt(date[2])).show();
			}
		});

		super.findViewById(R.id.infoeditre5).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				editText("体重", weight, "weight");
			}
		});

		super.findViewById(R.id.infoeditre6).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				editText("城市", city, "city");
			}
		});

		super.findViewById(R.id.infoeditre7).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The password is changed on its own screen, which talks to the server itself.
				startActivity(new Intent(InfoEdit.this, ModifyPassword.class));
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Other request codes, a cancelled pick, and a result without data are all ignored.
		if (requestCode != PICK_PORTRAIT || resultCode != RESULT_OK || data == null) {
			return;
		}
		try {
			// The one decoded bitmap is what gets uploaded, saved to file and shown.
			Bitmap bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(data.getData()));
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// The image is re-encoded as JPEG at quality 100, and those bytes are sent as Base64
			// text.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			if (update(new UpdatePortraitService(userId, Base64.encodeToString(out.toByteArray(), Base64.DEFAULT)))) {
				// The local file is written only after the server accepts the image, so the cached
				// portrait matches the server's.
				saveMyBitmap(bitmap, userId);
				portrait.setImageBitmap(bitmap);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

	//昵称、体重、城市：对话框输入
	private void editText(String title, final TextView view, final String key) {
		// The input box starts with the label's current text, so the dialog edits rather than
		// retypes.
		final EditText edit = new EditText(this);
		edit.setText(view.getText());
		new AlertDialog.Builder(this).setTitle(title).setView(edit)
		.setNegativeButton("取消", null)
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				String value = edit.getText().toString();
				Callable<String> service;
				// "userName" picks the name service and "weight" the weight service. Any other
				// key, such as "city", goes to the city service.
				if ("userName".equals(key)) {
					service = new UpdateNameService(userId, value);
				} else if ("weight".equals(key)) {
					service = new UpdateWeightService(userId, value);
				} else {
					service = new UpdateCityService(userId, value);
				}
				if (update(service)) {
					// The value is saved under the same key onCreate reads, so the next visit
					// shows it.
					sp.edit().putString(key, value).commit();
					view.setText(value);
				}
			}
		}).show();
	}

	//提交修改，返回是否成功
	private boolean update(Callable<String> service) {
		// A fresh pool is made per call. Calling shutdown right after submit still lets the one
		// task run, and lets its thread end afterwards.
		ExecutorService executor = Executors.newCachedThreadPool();
		Future<String> flag = executor.submit(service);
		executor.shutdown();
		try {
			// flag.get() waits on the calling thread until the service returns. Only the exact
			// string "true" counts as success, and a null answer also fails here.
			if ("true".equals(flag.get())) {
				Toast.makeText(this, "修改成功！", Toast.LENGTH_SHORT).show();
				return true;
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
		// This is reached for any answer other than "true" and for either exception.
		Toast.makeText(this, "修改失败！", Toast.LENGTH_SHORT).show();
		return false;
	}

	//头像保存为 jiepao/portrait/<userId>.jpg
	public static void saveMyBitmap(Bitmap bitmap, String userId) {
		// The folder is created on the first save, together with any missing parents.
		File dir = new File(Environment.getExternalStorageDirectory().getPath() + "/jiepao/portrait/");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		try {
			// Each user has one file, replaced on every save.
			FileOutputStream out = new FileOutputStream(new File(dir, userId + ".jpg"));
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	//文件内容的Base64字符串
	public static String getStream(String filename) throws IOException {
		File file = new File(filename);
		// The buffer is sized from the file length. readFully either fills it exactly or throws
		// EOFException if the file turns out shorter.
		byte[] bytes = new byte[(int) file.length()];
		DataInputStream in = new DataInputStream(new FileInputStream(file));
		try {
			in.readFully(bytes);
		} finally {
			// The stream is closed even when readFully throws.
			in.close();
		}
		return Base64.encodeToString(bytes, Base64.DEFAULT);
	}
}
