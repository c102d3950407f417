// Stand-in for the Simple Crop Image library's screen (eu.janmuller.android.simplecropimage.CropImage),
// which no registry here serves. It shows nothing: it crops the picture at "image-path" about its
// centre to the aspectX:aspectY ratio, writes it as PNG to the cache folder and returns that file's
// path in "image-path". "scale" needs no work here, as no output size is asked for.
package eu.janmuller.android.simplecropimage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class CropImage extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String path = getIntent().getStringExtra("image-path");
		int aspectX = getIntent().getIntExtra("aspectX", 0);
		int aspectY = getIntent().getIntExtra("aspectY", 0);

		Bitmap source = null;
		if (path != null && new File(path).isFile()) {
			try {
				FileInputStream in = new FileInputStream(path);
				try {
					source = BitmapFactory.decodeStream(in);
				} finally {
					in.close();
				}
			} catch (IOException e) {
				source = null;
			}
		}
		if (source == null) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}

		// The largest centred rectangle of the asked ratio; without a ratio the whole picture.
		int width = source.getWidth();
		int height = source.getHeight();
		if (aspectX > 0 && aspectY > 0) {
			if ((long) width * aspectY > (long) height * aspectX) {
				width = Math.max(1, (int) ((long) height * aspectX / aspectY));
			} else {
				height = Math.max(1, (int) ((long) width * aspectY / aspectX));
			}
		}
		Bitmap crop = Bitmap.createBitmap(source, (source.getWidth() - width) / 2,
				(source.getHeight() - height) / 2, width, height);

		String name = new File(path).getName();
		int dot = name.lastIndexOf('.');
		if (dot > 0) {
			name = name.substring(0, dot);
		}
		File out = new File(getCacheDir(), name + "_crop.png");
		try {
			FileOutputStream stream = new FileOutputStream(out);
			try {
				crop.compress(Bitmap.CompressFormat.PNG, 100, stream);
			} finally {
				stream.close();
			}
		} catch (IOException e) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}

		Intent data = new Intent();
		data.putExtra("image-path", out.getAbsolutePath());
		setResult(RESULT_OK, data);
		finish();
	}
}
