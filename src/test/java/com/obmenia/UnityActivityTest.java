/*
 * Checks the Unity game's activity: clipboard write and read, the app name, the APK install intent
 * and the notch queries. Clipboard calls run through onUnityThread, which runs the call on a new
 * thread, polls with SdkState.await until the FutureTask is done, and then returns its value. If
 * the call threw, get rethrows the failure wrapped in an ExecutionException. The install check
 * writes an APK into external files and reads it back through the URI the intent carries.
 */
package com.obmenia;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.unity3d.player.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Unity game's activity base, called from the game's C# code on Unity's own thread. */
@RunWith(RobolectricTestRunner.class)
public class UnityActivityTest {
    private final MainActivity game = Robolectric.buildActivity(MainActivity.class).setup().get();
    /**
     * The same clipboard service the activity writes to, so the test can check the clip directly.
     */
    private final ClipboardManager clipboard = (ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE);

    private <T> T onUnityThread(Callable<T> call) throws Exception {
        FutureTask<T> task = new FutureTask<>(call);
        new Thread(task).start();
        SdkState.await(task::isDone);
        // The task is already done here, so get returns at once or throws what the call threw.
        return task.get();
    }

    @Test
    public void clipboardTextComesBackAppNameAndTheInstallerOpensTheApkOnAContentUri() throws Exception {
        onUnityThread(() -> {
            game.ToCutPanel("礼包码 GIFT2024");
            return null;
        });
        assertEquals("礼包码 GIFT2024", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("礼包码 GIFT2024", onUnityThread(game::GetCutPanel));
        assertEquals("游戏", game.getAppName());

        // Only the round trip of bytes is checked, so a few bytes opening with the ZIP header
        // letters are enough.
        byte[] apk = {'P', 'K', 3, 4, 42};
        File file = new File(game.getExternalFilesDir(null), "update.apk");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(apk);
        }
        // The installer must get a content URI from the SDK's file provider under external_files,
        // plus a read grant; reading that URI must return exactly the bytes written.
        game.installApk(file.getPath());
        Intent install = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content://com.obmenia.sdk.fileProvider/external_files/update.apk", install.getData().toString());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        ByteArrayOutputStream read = new ByteArrayOutputStream();
        try (InputStream in = game.getContentResolver().openInputStream(install.getData())) {
            for (int b; (b = in.read()) >= 0; ) {
                read.write(b);
            }
        }
        assertArrayEquals(apk, read.toByteArray());
    }

    /** What the player copied elsewhere, a link included, is what the game reads, on the first call. */
    @Test
    public void theClipboardIsReadWhenAskedWhateverTheClipHolds() throws Exception {
        // A plain-text clip and a raw-URI clip must both come back as text on the first read.
        clipboard.setPrimaryClip(ClipData.newPlainText(null, "copied elsewhere"));
        assertEquals("copied elsewhere", onUnityThread(game::GetCutPanel));
        clipboard.setPrimaryClip(ClipData.newRawUri(null, Uri.parse("https://example.com/gift")));
        assertEquals("https://example.com/gift", onUnityThread(game::GetCutPanel));
    }

    @Test
    public void aPhoneWithoutANotchReportsNone() {
        // Robolectric's default device has no notch, so the height must also be 0.
        assertFalse(game.hasNotch());
        assertEquals(0, game.getNotchHeight());
    }
}
