/*
 * Shows the about screen for the current show, with its name as the title text and its info as the
 * description. When there is no show, or its info is null or empty, both views get the default
 * label instead. The action bar home button closes the screen.
 */
package com.dranovio.exhibitor;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import com.dranovio.exhibitor.models.Show;
import com.dranovio.exhibitor.util.NavigationUtils;

public class AboutActivity extends BaseActivity {
	@Override
	public int getLayoutId() {
		return R.layout.about;
	}

	@Override
	public void finish()
	{
		super.finish();
		NavigationUtils.doNothing(this);
	}
	
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getSupportActionBar().setTitle(R.string.about_the_show_text);
		
		TextView show_description = (TextView) findViewById(R.id.about_show_description_text_view);
		TextView show_title = (TextView) findViewById(R.id.about_show_title_text_view);

		Show show = ExhibitorApp.getCurrentShow();
		// The show's name is used only when its info is non-empty, so a show with a name but no
		// info also gets the default label as its title.
		if (show != null && show.getInfo() != null && show.getInfo().length() > 0) {
			show_description.setText(show.getInfo());
			show_title.setText(show.getShowName());
		}
		else {
			show_description.setText(getString(R.string.about_show_default_label));
			show_title.setText(getString(R.string.about_show_default_label));
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// back button
	        case android.R.id.home:
	        	finish();
	            break;
        }
		
		return super.onOptionsItemSelected(item);
	}
}
