/*
 * Displays an image file passed in the "key" extra, titled with "chatter". The same value, parsed
 * as a Uri, feeds the file name label, the decoded bitmap, the share intent and the
 * view-in-gallery intent. Rotation only turns the ImageView and leaves the file unchanged.
 */
package org.galnonix.wicallapp;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.ShareActionProvider;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;

/**
 * Shows a received or sent image and lets it be shared, opened in another app or rotated.
 * Extras: key (file URI or path), chatter.
 */
public class Image_dialog extends ActionBarActivity {
    ImageView image;
    String chatter = null, value = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_dialog);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Bundle b = getIntent().getExtras();
        if (b != null) {
            value = b.getString("key");
            chatter = b.getString("chatter");
        }
        setTitle(chatter);
        File file = new File(Uri.parse(value).getPath());
        ((TextView) findViewById(R.id.file_name)).setText(file.getName());
        image = (ImageView) findViewById(R.id.image_view);
        // decodeFile returns null for a file it can't decode, which leaves the ImageView empty.
        image.setImageBitmap(BitmapFactory.decodeFile(file.getPath()));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.imageview_actionbar, menu);
        // The share provider is given its intent once, when the menu is built, using the same
        // value the activity was opened with.
        ShareActionProvider share = (ShareActionProvider) MenuItemCompat.getActionProvider(menu.findItem(R.id.share));
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("image/*");
        sharingIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(value));
        share.setShareIntent(sharingIntent);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.gallery:
                startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(value), "image/*"));
                return true;
            // The action-bar up arrow simply closes this screen.
            case android.R.id.home:
                finish();
                return true;
            case R.id.rotate_left:
                // Rotation accumulates in 90-degree steps on the view. Two right turns give 180,
                // and a left then a right returns to 0.
                image.setRotation(image.getRotation() - 90);
                return true;
            case R.id.rotate_right:
                image.setRotation(image.getRotation() + 90);
                return true;
            default:
                // Items not listed here fall through to the default menu handling.
                return super.onOptionsItemSelected(item);
        }
    }
}
