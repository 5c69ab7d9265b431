package com.teltedor.buildmanager.view;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brasavik.account.AccountJobsTest;
import com.brasavik.common.view.dialog.SelectAlertDialog;
import com.teltedor.buildmanager.R;
import com.teltedor.buildmanager.Screens;
import com.teltedor.buildmanager.view.fragment.DateTimePickerDialog;
import com.teltedor.standin.RecordService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sending a construction record from the project's journal. */
@RunWith(RobolectricTestRunner.class)
public class RecordJobsTest extends SiteJobs {

    @Override
    protected String[] dates() {
        // The project runs from five days ago to thirty days ahead, so day(-2) falls inside it,
        // while day(-6) and day(31) fall one day outside either end.
        return new String[]{day(-5), day(30)};
    }

    @Before
    public void setUpDevice() {
        shadowOf(Screens.app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        // Both lists are static and outlive a test, so they are emptied before the provider is
        // registered again.
        DeviceImages.pictures.clear();
        DeviceImages.inserted.clear();
        // Registering under MediaStore.AUTHORITY sends the app's media queries and inserts to
        // DeviceImages instead of a real media store.
        Robolectric.setupContentProvider(DeviceImages.class, MediaStore.AUTHORITY);
        // Without this resolve info, an ACTION_IMAGE_CAPTURE intent would resolve to no activity
        // on the test device.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.android.camera";
        camera.activityInfo.name = "Camera";
        shadowOf(Screens.app().getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
    }

    /** The journal, opened from the detail menu of a project running from five days ago for a month. */
    private RecordActivity openJournal() {
        menu(detail(NewProjectDetailActivity.class, project.id), 1);
        final RecordActivity record = Screens.next();
        // The content rows arrive after the screen opens; tick clicks children of ll_container, so
        // it needs at least one row to exist.
        Screens.await("the construction content", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((ViewGroup) record.findViewById(R.id.ll_container)).getChildCount() > 0;
            }
        });
        return record;
    }

    private static void tick(Activity record, int tab, int item) {
        // The tab index selects btn_one to btn_four, and item is the row within the list that tab
        // fills; for example, tick(record, 1, 2) clicks btn_two and then the third row.
        record.findViewById(new int[]{R.id.btn_one, R.id.btn_two, R.id.btn_three, R.id.btn_four}[tab]).performClick();
        ((ViewGroup) record.findViewById(R.id.ll_container)).getChildAt(item).performClick();
    }

    private static Fragment shown(AppCompatActivity screen, Class<? extends Fragment> type) {
        // Idling first lets a dialog that the preceding click showed be committed, so it is among
        // the fragments searched.
        Screens.idle(0);
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment;
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static void pickDate(AppCompatActivity record, String date) {
        record.findViewById(R.id.include_build_date).performClick();
        DialogFragment picker = (DialogFragment) shown(record, DateTimePickerDialog.class);
        // The date must be in yyyy-MM-dd form. DatePicker months start at zero, so a month part of
        // 03 becomes 2.
        String[] parts = date.split("-");
        ((DatePicker) picker.getDialog().findViewById(R.id.datePicker)).updateDate(Integer.parseInt(parts[0]),
                Integer.parseInt(parts[1]) - 1, Integer.parseInt(parts[2]));
        // Lets the date change reach the record date text, or the refusal toast, before the caller
        // checks it.
        Screens.idle(0);
    }

    private static TextView recordDate(Activity record) {
        return (TextView) record.findViewById(R.id.account_tv_content);
    }

    /** The photo tile that adds a photo, or null when the view offers none. */
    private static View addTile(View root) {
        // The add tile is the img_picture whose sibling img_delete is GONE, since photo tiles show
        // their delete icon; the search is depth first and returns the first such tile.
        if (root.getId() == R.id.img_picture
                && ((ViewGroup) root.getParent()).findViewById(R.id.img_delete).getVisibility() == View.GONE) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = addTile(((ViewGroup) root).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the add tile and chooses camera (0) or gallery (1); returns the screen the app asked for. */
    private static ShadowActivity.IntentForResult addPhoto(AppCompatActivity record, int source) {
        // addTile must find a tile here; once nine photos fill the grid it returns null and this
        // click fails.
        addTile(record.findViewById(R.id.gp_pic)).performClick();
        // The source index is both the row clicked and its position, so 0 and 1 follow the
        // dialog's item order.
        ListView choices = ((AlertDialog) ((DialogFragment) shown(record, SelectAlertDialog.class)).getDialog()).getListView();
        choices.performItemClick(choices.getChildAt(source), source, source);
        return shadowOf(record).getNextStartedActivityForResult();
    }

    /** The device's camera app takes a picture and writes it where the app asked. */
    private static void takePhoto(AppCompatActivity record, File picture) throws Exception {
        ShadowActivity.IntentForResult camera = addPhoto(record, 0);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // Before starting the camera the app inserted a media row; the DATA path of the latest
        // inserted row is where the camera has to write.
        String output = DeviceImages.inserted.get(DeviceImages.inserted.size() - 1).getAsString(MediaStore.Images.Media.DATA);
        Files.copy(picture.toPath(), new File(output).toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        // The camera hands back an empty intent; the app has to read the picture from the path it
        // inserted, not from the result.
        shadowOf(record).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
    }

    /** Opens the gallery, taps the first pictures and finishes; returns the gallery's title-bar count. */
    private static String chooseInGallery(AppCompatActivity record, int taps) {
        ShadowActivity.IntentForResult request = addPhoto(record, 1);
        // Robolectric records the gallery request without starting it, so the test opens
        // GalleryActivity itself from that intent.
        GalleryActivity gallery = Screens.open(request.intent);
        RecyclerView grid = (RecyclerView) gallery.findViewById(R.id.picture_recycler);
        for (int i = 0; i < taps; i++) {
            grid.getChildAt(i).performClick();
        }
        TextView done = (TextView) gallery.findViewById(R.id.btn_topr_txt);
        // The label is read before the click, so it still shows the selected count such as
        // 完成(6/6).
        String count = done.getText().toString();
        done.performClick();
        assertTrue(gallery.isFinishing());
        // Forwards the gallery's own result code and intent to the record screen, just as the
        // system would.
        shadowOf(record).receiveResult(request.intent, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
        return count;
    }

    private static File picture(String name, int seed) throws Exception {
        // Each picture is written under DCIM in the app's external files directory.
        File file = new File(Screens.app().getExternalFilesDir(null), "DCIM/" + name + ".jpg");
        file.getParentFile().mkdirs();
        BufferedImage image = new BufferedImage(240, 240, BufferedImage.TYPE_INT_RGB);
        // Seeding the noise gives each picture different bytes, so sendARecord can tell which
        // files were uploaded by content alone.
        Random random = new Random(seed);
        for (int x = 0; x < 240; x++) {
            for (int y = 0; y < 240; y++) {
                image.setRGB(x, y, random.nextInt());
            }
        }
        ImageIO.write(image, "jpg", file);
        return file;
    }

    private void commitRefused(Activity record, int message) {
        record.findViewById(R.id.btn_commit).performClick();
        // Only the latest toast is compared, so each refusal has to be checked before the next
        // click.
        assertEquals(record.getString(message), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sendARecord() throws Exception {
        File shot = picture("shot", 1);
        DeviceImages.pictures.addAll(Arrays.asList(picture("a", 2), picture("b", 3), picture("c", 4)));
        RecordActivity record = openJournal();
        // The record date starts at today.
        assertEquals(day(0), recordDate(record).getText().toString());
        pickDate(record, day(-2));
        assertEquals(day(-2), recordDate(record).getText().toString());
        tick(record, 0, 0);
        tick(record, 1, 2);
        takePhoto(record, shot);
        // The gallery adds the first two of DeviceImages.pictures, next to the camera shot.
        chooseInGallery(record, 2);
        ((EditText) record.findViewById(R.id.edit_remark)).setText("水电开槽完成");
        record.findViewById(R.id.btn_commit).performClick();

        Screens.awaitToast(record.getString(R.string.common_success));
        assertTrue(record.isFinishing());
        RecordService.Record sent = server.records.of(project.id).get(0);
        assertEquals(day(-2), sent.date);
        assertEquals("水电开槽完成", sent.remark);
        // The ticked rows come back as these content values; the test pins them for tick(0, 0) and
        // tick(1, 2).
        assertEquals(Arrays.asList(1, 7), sent.content);
        List<File> photos = Arrays.asList(shot, DeviceImages.pictures.get(0), DeviceImages.pictures.get(1));
        List<String> sentPhotos = new ArrayList<>();
        for (String url : sent.images) {
            // Arrays.toString turns each byte array into text, so contains below compares content
            // rather than array identity; the order of the photos is not checked.
            sentPhotos.add(Arrays.toString(server.fileAt(url)));
        }
        for (File photo : photos) {
            assertTrue(photo.getName(), sentPhotos.contains(Arrays.toString(Files.readAllBytes(photo.toPath()))));
        }
    }

    @Test
    public void aRecordNeedsPhotosRemarkContentAndADateOfTheProject() throws Exception {
        for (int i = 0; i < 7; i++) {
            DeviceImages.pictures.add(picture("p" + i, i));
        }
        RecordActivity record = openJournal();
        // The refusals come in a fixed order: photos are checked first, then the remark, then the
        // content.
        commitRefused(record, R.string.send_record_picture_num_limit);
        chooseInGallery(record, 3);
        commitRefused(record, R.string.send_record_remark_limit);
        ((EditText) record.findViewById(R.id.edit_remark)).setText("贴砖");
        commitRefused(record, R.string.send_record_content_limit);
        assertTrue(server.records.of(project.id).isEmpty());

        tick(record, 0, 0);
        tick(record, 0, 1);
        tick(record, 2, 0);
        tick(record, 2, 1);
        // Two rows in tab 0 and one in tab 2 make three ticks, so the fourth tick is refused with
        // this message.
        assertEquals("最多只能选择三个", ShadowToast.getTextOfLatestToast());
        // The refused row stays unchecked.
        assertFalse(((CheckBox) ((ViewGroup) record.findViewById(R.id.ll_container)).getChildAt(1)
                .findViewById(R.id.cb_select)).isChecked());

        pickDate(record, day(31));
        assertEquals(record.getString(R.string.send_record_date_error), ShadowToast.getTextOfLatestToast());
        pickDate(record, day(-6));
        assertEquals(record.getString(R.string.send_record_date_error), ShadowToast.getTextOfLatestToast());
        // Both dates outside the project were refused, so the date still shows today.
        assertEquals(day(0), recordDate(record).getText().toString());

        // nine photos at most: the gallery takes six more, then no tile adds one
        assertEquals("完成(6/6)", chooseInGallery(record, 7));
        // The three photos chosen earlier plus the six the gallery accepted give nine, although
        // seven taps were made.
        assertEquals(9, record.<com.teltedor.buildmanager.view.widget.PictureView>findViewById(R.id.gp_pic).getLists().size());
        assertNull(addTile(record.findViewById(R.id.gp_pic)));
    }

    @Test
    public void theGalleryLeavesOutAPictureWithoutAFilePath() throws Exception {
        DeviceImages.pictures.add(picture("a", 2));
        // A File subclass lets DeviceImages.query put null in the DATA column for this picture
        // alone.
        DeviceImages.pictures.add(new File(picture("b", 3).getPath()) {
            @Override
            public String getAbsolutePath() {// the media store keeps no path for it
                return null;
            }
        });
        GalleryActivity gallery = Screens.open(addPhoto(openJournal(), 1).intent);
        // Of the two pictures in the media store, only the one with a path is listed.
        assertEquals(1, ((RecyclerView) gallery.findViewById(R.id.picture_recycler)).getAdapter().getItemCount());
    }

    /** The device's media store, with pictures on it. */
    public static class DeviceImages extends AccountJobsTest.DeviceMedia {
        /**
         * These lists are static because Robolectric builds the provider from its class; the tests
         * reach the provider's data only through these fields.
         */
        static final List<File> pictures = new ArrayList<>();
        static final List<ContentValues> inserted = new ArrayList<>();

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Each insert's values are kept in call order, so takePhoto can read the last one.
            inserted.add(values);
            return super.insert(uri, values);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Selection, arguments and sort order are ignored, so every query returns all pictures
            // in list order. Columns not named in the switch stay null.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (File picture : pictures) {
                Object[] row = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    switch (projection[i]) {
                        case MediaStore.Images.Media._ID:
                            // Ids start at 1, so the first picture gets id 1.
                            row[i] = pictures.indexOf(picture) + 1;
                            break;
                        case MediaStore.Images.Media.DATA:
                            row[i] = picture.getAbsolutePath();
                            break;
                        case MediaStore.Images.Media.DISPLAY_NAME:
                            row[i] = picture.getName();
                            break;
                        case MediaStore.Images.Media.SIZE:
                            // The size is the file length in bytes.
                            row[i] = picture.length();
                            break;
                    }
                }
                cursor.addRow(row);
            }
            return cursor;
        }
    }
}
