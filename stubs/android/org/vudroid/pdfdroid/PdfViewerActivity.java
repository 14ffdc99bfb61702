/*
 * Stand-in for org.vudroid.pdfdroid.PdfViewerActivity of the VuDroid PDF viewer, which no registry
 * here serves. It renders no PDF: it shows the name and size of the file that the intent's data
 * URI (file://) names, in a TextView built in code.
 */
package org.vudroid.pdfdroid;

import java.io.File;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class PdfViewerActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		File file = new File(getIntent().getData().getPath());
		TextView text = new TextView(this);
		text.setText(file.getName() + "\n" + file.length() + " 字节");
		setContentView(text);
	}
}
