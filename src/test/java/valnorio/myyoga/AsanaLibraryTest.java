/*
 * Walks the asana library from the home screen: the category list, a category's acts, and the
 * preview that plays an act. The first test starts from a fresh sdcard and the bundled assets; the
 * second starts from the copied data. The row and text helpers are shared with SessionListTest,
 * and clock ticks come from SessionScreenTest.
 */
package valnorio.myyoga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The asana library's categories, a category's acts and an act's preview. */
@RunWith(RobolectricTestRunner.class)
public class AsanaLibraryTest {

	/**
	 * Builds the row through the list's adapter instead of reading a laid-out child, so any
	 * position can be checked without a layout pass.
	 */
	static View row(Activity a, int list, int position) {
		ListView lv = (ListView) a.findViewById(list);
		return lv.getAdapter().getView(position, null, lv);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * Takes the next started intent, checks that it targets the expected class, and builds that
	 * activity from the same intent. This way its extras reach the next screen just as a real
	 * start would deliver them.
	 */
	static <T extends Activity> T follow(Activity from, Class<T> to) {
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(to.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(to, i).setup().get();
	}

	static ActManagerActvity openLibrary() {
		MainActvity home = MainActvityTest.launch();
		home.findViewById(R.id.actmanager).performClick();
		return follow(home, ActManagerActvity.class);
	}

	@Test
	public void libraryCategoriesActsAndPreviewFromTheBundledAssets() {
		Device.fresh();
		ActManagerActvity library = openLibrary();
		assertEquals(2, ((ListView) library.findViewById(R.id.act_categories)).getAdapter().getCount());
		// Row 1 is the floor category. Its count text is the actcount string, a space, and the
		// number of acts, here 2.
		View floor = row(library, R.id.act_categories, 1);
		assertEquals("Floor Poses", text(floor, R.id.actname));
		assertEquals(library.getString(R.string.actcount) + " 2", text(floor, R.id.actcount));
		assertNotNull(((ImageView) floor.findViewById(R.id.itemicon)).getDrawable());

		((ListView) library.findViewById(R.id.act_categories)).performItemClick(floor, 1, 1);
		DisplayCategoriesActvity category = follow(library, DisplayCategoriesActvity.class);
		assertEquals("Floor Poses", ((TextView) category.findViewById(R.id.title)).getText().toString());
		View child = row(category, R.id.act_categories_display, 1);
		assertEquals("Child Pose", text(child, R.id.actname));
		assertNotNull(((ImageView) child.findViewById(R.id.itemicon)).getDrawable());

		((ListView) category.findViewById(R.id.act_categories_display)).performItemClick(child, 0, 0);
		PreviewViewActvity preview = follow(category, PreviewViewActvity.class);
		TextView timer = (TextView) preview.findViewById(R.id.timerText);
		assertEquals(preview.getString(R.string.prewtitle), timer.getText().toString());
		assertEquals("Cobra Pose", ((TextView) preview.findViewById(R.id.actname)).getText().toString());
		ImageView canvas = (ImageView) preview.findViewById(R.id.studycanvers);
		preview.findViewById(R.id.play).performClick();
		// After 1200 ms the act is running. The current bitmap is kept so that, 300 ms later, a
		// different bitmap proves the frames moved on.
		SessionScreenTest.tick(1200);
		Bitmap frame = ((BitmapDrawable) canvas.getDrawable()).getBitmap();
		assertTrue(timer.getText().toString().startsWith(preview.getString(R.string.running)));
		SessionScreenTest.tick(300);
		assertNotEquals(frame, ((BitmapDrawable) canvas.getDrawable()).getBitmap());
		// Cobra's automatic time: twice what its frames need, 3 s after a 1 s lead-in
		// Cobra's automatic time: twice what its frames need, 3 s after a 1 s lead-in
		// Cobra's automatic time: twice what its frames need, 3 s after a 1 s lead-in
		SessionScreenTest.tick(3500);
		assertEquals(preview.getString(R.string.End), timer.getText().toString());
	}

	@Test
	public void libraryReadsTheCopiedDataOnceItIsOnTheSdcard() {
		// Starts from the copied data and removes the standing category's text file. Row 0 then
		// shows an empty name while row 1 still reads Floor Poses, which shows that the list reads
		// the sdcard copy and not the assets.
		Device.copied(RuntimeEnvironment.getApplication());
		new java.io.File("/sdcard/My Yoga/laug/default/categories_standing_l.xml").delete();
		ActManagerActvity library = openLibrary();
		assertEquals("", text(row(library, R.id.act_categories, 0), R.id.actname));
		assertEquals("Floor Poses", text(row(library, R.id.act_categories, 1), R.id.actname));
		// Menu item 8 starts a view of the vendor's products page.
		shadowOf(library).clickMenuItem(8);
		assertEquals("http://vendor.example/products.php", shadowOf(library).getNextStartedActivity().getDataString());
	}
}
