/*
 * Sets a TV channel logo in an ImageView from a copy in the app's private files, or downloads that
 * copy when it is not there yet. A download runs on a new thread that copies the response into the
 * private file, then signals a Handler, which decodes the same file and sets the image. Names
 * whose download threw FileNotFoundException are kept in the shared static map and are not
 * requested again. Every failure is swallowed and leaves the ImageView unchanged.
 */
package com.renretia.apps.footballplus.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TV {

    /**
     * Names whose download threw FileNotFoundException. The map is shared by the download threads
     * and kept for the life of the process, so those logos are not requested again. Only the keys
     * are used.
     */
    public static Map<String, String> TvLogosFileNotFound = new ConcurrentHashMap<String, String>();

    /**
     * The file name includes the id; for example, id 12 gives tv_12_.png. The same name is used
     * for the existence check, the write, both reads and the missing-logo map.
     */
    public static void setTvLogo(final Context context, final ImageView imageView, final String id) {
        final String fileName = "tv_" + id + "_.png";
        try {
            if (Globals.fileExists(context.getApplicationContext(), fileName)) {
                // Load image from local cache
                InputStream in = null;
                try {
                    in = context.getApplicationContext().openFileInput(fileName);
                    Bitmap bitmap = BitmapFactory.decodeStream(in);
                    // A file that cannot be decoded gives null, and the view keeps what it showed
                    // before.
                    if (bitmap != null) {
                        imageView.setImageBitmap(bitmap);
                    }
                } catch (Exception ex) {
                } finally {
                    try {
                        if (in != null) {
                            in.close();
                        }
                    } catch (Exception ex2) {
                    }
                }
            } else {
                // Download image and save it to the app's private files
                final Handler handler = new Handler() {
                    @Override
                    public void handleMessage(Message message) {
                        InputStream in = null;
                        try {
                            in = context.getApplicationContext().openFileInput(fileName);
                            Bitmap bitmap = BitmapFactory.decodeStream(in);
                            if (bitmap != null) {
                                imageView.setImageBitmap(bitmap);
                            }
                        } catch (Exception ex) {
                        } finally {
                            try {
                                if (in != null) {
                                    in.close();
                                }
                            } catch (Exception ex2) {
                            }
                        }
                    }
                };
                new Thread() {
                    public void run() {
                        // The field is public and not final, so it is created again here if it has
                        // been set to null.
                        if (TvLogosFileNotFound == null) {
                            TvLogosFileNotFound = new ConcurrentHashMap<String, String>();
                        }
                        if (TvLogosFileNotFound.containsKey(fileName)) {
                            return;
                        }
                        FileOutputStream fos = null;
                        InputStream in = null;
                        try {
                            URLConnection ucon;
                            // The logo URL is passed through Globals.redirectToServer before the
                            // connection is opened.
                            URL url = new URL(Globals.redirectToServer("http://media.example/Images/TVNew/tv_logo_" + id + ".png"));
                            ucon = url.openConnection();
                            // The 5000 ms limit applies only to opening the connection.
                            ucon.setConnectTimeout(5000);
                            in = ucon.getInputStream();

                            // MODE_PRIVATE replaces any earlier content of the file, so a retry
                            // starts from an empty file.
                            fos = context.getApplicationContext().openFileOutput(fileName, Context.MODE_PRIVATE);
                            int len;
                            byte[] buffer = new byte[1024];
                            // Copies the body in chunks of up to 1024 bytes, writing only the len
                            // bytes each read returned.
                            while ((len = in.read(buffer)) != -1) {
                                fos.write(buffer, 0, len);
                            }
                            // The UI is told to load only after the whole body has been copied.
                            // Other exceptions neither notify the UI nor mark the name as missing,
                            // and drop a partly written file, so a later call retries.
                            handler.sendEmptyMessage(0);
                        } catch (FileNotFoundException fe) {
                            // Remember missing logos so they are not requested again
                            TvLogosFileNotFound.put(fileName, "");
                        } catch (Exception ex) {
                            context.getApplicationContext().deleteFile(fileName);
                        } finally {
                            try {
                                if (fos != null) {
                                    fos.close();
                                }
                                if (in != null) {
                                    in.close();
                                }
                            } catch (Exception ex) {
                            }
                        }
                    }
                }.start();
            }
        } catch (Exception ex3) {
        }
    }
}
