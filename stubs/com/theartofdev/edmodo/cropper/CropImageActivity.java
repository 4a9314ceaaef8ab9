// 替身：代替 com.theartofdev.edmodo.cropper.CropImageActivity（图片裁剪界面）。不裁剪：把给它的图片
// 原样复制到应用缓存目录的一个文件，以该文件的 file:// Uri 作为裁剪结果交回；读写失败时交回错误。
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImageActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Uri source = getIntent().getParcelableExtra(CropImage.EXTRA_SOURCE);
		Intent data = new Intent();
		try {
			File out = new File(getCacheDir(), "cropped" + System.currentTimeMillis() + ".jpg");
			try (InputStream in = getContentResolver().openInputStream(source);
				 OutputStream os = new FileOutputStream(out)) {
				if (in == null) {
					throw new IOException("无法读取图片: " + source);
				}
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) > 0) {
					os.write(buf, 0, n);
				}
			}
			data.putExtra(CropImage.EXTRA_RESULT_URI, Uri.fromFile(out));
			setResult(RESULT_OK, data);
		} catch (Exception e) {
			data.putExtra(CropImage.EXTRA_RESULT_ERROR, e);
			setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, data);
		}
		finish();
	}
}
