package alranix.app.qrgen;

import android.app.Application;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;

import alranix.app.qrcode.QrHelper;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class App extends Application {

    /**
     * The saved code pictures, newest first. RecordAdapter edits this list in place.
     */
    public static List<File> savedFiles = new ArrayList<>();

    /**
     * The built-in logo icons. The first one means no logo, which QrHelper.getLogoId defaults to.
     */
    public static int[] iconResIds = {
            R.drawable.ic_none_background_24dp,
            R.drawable.ic_logo_orange_48dp,
            R.drawable.ic_logo_purple_48dp,
            R.drawable.ic_logo_teal_48dp
    };

    @Override
    public void onCreate() {
        super.onCreate();
        FeedbackAPI.init(this);
        loadSavedFiles();
    }

    private void loadSavedFiles() {
        File[] files = new File(QrHelper.getWorkDir() + "/Code").listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                return file.isFile() && file.getName().endsWith(".png");
            }
        });
        savedFiles.clear();
        if (files != null) {
            savedFiles.addAll(Arrays.asList(files));
            Collections.sort(savedFiles, new Comparator<File>() {
                @Override
                public int compare(File a, File b) {
                    return Long.compare(b.lastModified(), a.lastModified());
                }
            });
        }
    }
}
