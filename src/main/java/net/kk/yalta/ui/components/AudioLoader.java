/*
 * Downloads audio files over HTTP into a per-app cache directory on a shared fixed thread pool and
 * reports finished files on the Looper thread that created the loader. download wraps the request
 * in an AudioToLoad and queues a DownloadTask. The task reuses a cached file if one exists;
 * otherwise it tracks the request in two sets guarded by the mRequestSet lock, streams into a
 * temporary file and renames it. Completion travels as a Message to the H handler, which calls the
 * listener with the cached file name, while failures are only logged and produce no callback.
 */
package net.kk.yalta.ui.components;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.HashSet;
import java.util.Iterator;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.conn.ConnectTimeoutException;

public class AudioLoader {
    private static final boolean DEBUG = true;
    private static final String TAG = "AudioLoader";

    /**
     * One loader per Context key; weak keys let an entry go once its Context is no longer strongly
     * reachable, and each value keeps only the application context.
     */
    private static WeakHashMap<Context, AudioLoader> sInstances = new WeakHashMap<Context, AudioLoader>();

    private AudioConfig mConfig;
    private Context mContext;
    /**
     * AudioToLoad objects being downloaded now, used to drop a second request for the same file
     * while one with a listener is in flight; both sets are read and changed only while holding
     * the mRequestSet lock.
     */
    private HashSet<AudioToLoad> mDownloadTask;
    /**
     * URLs being downloaded now; its size is compared with the pool size to decide whether a
     * request without a listener may start.
     */
    private HashSet<String> mRequestSet;

    /**
     * Created along with the loader, so it binds to the Looper of the thread that first calls
     * getInstace for a Context; that thread must have a Looper, and callbacks run on it.
     */
    private H mHandler = new H();

    private AudioLoader(Context context) {
        mContext = context.getApplicationContext();
        mRequestSet = new HashSet<String>();
        mDownloadTask = new HashSet<AudioToLoad>();
    }

    /**
     * Returns the loader for this exact Context, creating it on first use; different Contexts get
     * different loaders even though they share the application context and the static pool.
     */
    public static AudioLoader getInstace(Context context) {
        if (!sInstances.containsKey(context)) {
            AudioLoader inst = new AudioLoader(context);
            sInstances.put(context, inst);
        }
        return sInstances.get(context);
    }

    public void init(AudioConfig config) {
        mConfig = config;
    }

    /**
     * Posts only when the request has a listener, so downloads without one just fill the cache.
     */
    private void sendMessage(int what, AudioToLoad audioLoad) {
        if (audioLoad.mListener != null) {
            Message msg = mHandler.obtainMessage();
            msg.what = what;
            msg.obj = audioLoad;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * The file is saved under FileUtils.getAudioPath with a name derived from serverUrl, not at
     * filePath, which only takes part in duplicate detection; the work runs on the pool, so this
     * returns at once.
     */
    public void download(String serverUrl, String filePath, OnAudioLoadListener listener) {
        AudioToLoad audioLoad = new AudioToLoad(serverUrl, filePath, listener);
        AudioExecutor.getInstance().execute(new DownloadTask(audioLoad));
    }

    /**
     * Drops undelivered completions and interrupts the shared pool, which affects every loader
     * because the pool is static; clearing the singleton lets the next download start a fresh
     * pool.
     */
    public void destroy() {
        mHandler.removeCallbacksAndMessages(null);
        AudioExecutor.getInstance().shutdownNow();
    }

    private class DownloadTask implements Runnable {
        private AudioToLoad audioLoad;
        public DownloadTask(AudioToLoad audioLoad) {
            this.audioLoad = audioLoad;
        }
        @Override
        public void run() {
            String savePath = FileUtils.getAudioPath(mContext);
            // The cache name is the decimal String hashCode of the URL, which can be negative,
            // e.g. "-1234567"; two URLs with equal hash codes map to the same file.
            String imgName = String.valueOf(audioLoad.serverUrl.hashCode());
            audioLoad.fileName = imgName;
            File file = new File(savePath, imgName);
            // A cached file reports completion immediately, with no network access and no
            // tracking.
            if (file.exists()) {
                sendMessage(H.LOAD_AUDIO_COMPLETE, audioLoad);
                return;
            }
            String downloadURL = audioLoad.serverUrl;
            String key = audioLoad.fileName;
            synchronized (mRequestSet) {
                // Example: with 4 processors the pool has 6 threads, so once 5 URLs are in flight
                // a request without a listener returns with no download.
                int count = AudioExecutor.getInstance().getThreadCount();
                int taskCount = mRequestSet.size();
                int listenerCount = audioLoad.mListener == null ? 0 : 1;
                // Without a listener, skip the download when the pool is nearly busy
                if (count - taskCount <= 1 && listenerCount <= 0) {
                    return;
                }
                // The overloaded equals(AudioToLoad) compares URL, filePath and file name; if a
                // matching request with a listener is already in flight, this one returns and gets
                // no callback of its own.
                Iterator iterator = mDownloadTask.iterator();
                while (iterator.hasNext()) {
                    AudioToLoad othTask = (AudioToLoad) iterator.next();
                    if (othTask.equals(audioLoad) && othTask.mListener != null) {
                        return;
                    }
                }
                // HashSet uses the inherited identity equals, so each AudioToLoad object is its
                // own entry, whereas two requests for one URL share a single entry in mRequestSet
                // that whichever finishes first removes.
                mDownloadTask.add(audioLoad);
                mRequestSet.add(downloadURL);
            }

            File tmpFile = new File(savePath, imgName + ".awd");
            // An existing temp file makes a listener-less request give up and untrack itself. A
            // request with a listener deletes it and starts over.
            if (tmpFile.exists()) {
                if (audioLoad.mListener == null) {
                    synchronized (mRequestSet) {
                        mDownloadTask.remove(audioLoad);
                        mRequestSet.remove(downloadURL);
                    }
                    return;
                } else {
                    tmpFile.delete();
                }
            }

            InputStream is = null;
            OutputStream os = null;
            try {
                URL url = new URL(downloadURL);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // Connect and read timeouts are each 30 seconds; a timeout surfaces as one of the
                // exceptions caught below.
                conn.setConnectTimeout(30 * 1000);
                conn.setReadTimeout(30 * 1000);
                conn.setInstanceFollowRedirects(true);
                // The status is only logged; for error statuses getInputStream throws an
                // IOException, which ends the attempt without a callback.
                int responseCode = conn.getResponseCode();
                Log.d(TAG, "response code = " + responseCode);
                is = conn.getInputStream();
                os = new FileOutputStream(tmpFile);
                byte[] b = new byte[1024];
                int count = 0;
                while (true) {
                    count = is.read(b, 0, b.length);
                    if (-1 == count) {
                        break;
                    }
                    os.write(b, 0, count);
                    os.flush();
                }
                // Writing to the .awd file first means the final name appears only once the whole
                // body has arrived, so the existence check at the start of run never sees a
                // partial file.
                tmpFile.renameTo(new File(savePath, imgName));
                sendMessage(H.LOAD_AUDIO_COMPLETE, audioLoad);
                is.close();
                os.close();
            } catch (SocketTimeoutException se) {
                Log.e(TAG, "SocketTimeoutException exception = " + se.getMessage());
            } catch (ConnectTimeoutException cte) {
                Log.e(TAG, "ConnectTimeoutException exception = " + cte.getMessage());
            } catch (ConnectException ce) {
                Log.e(TAG, "ConnectException exception = " + ce.getMessage());
            }catch (IOException e) {
                Log.e(TAG, "IOException exception = " + e.getMessage());
            }finally {
                // Untracking runs on success and failure alike, keeping the in-flight count and
                // the duplicate check current.
                synchronized (mRequestSet) {
                    mDownloadTask.remove(audioLoad);
                    mRequestSet.remove(downloadURL);
                }
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (os != null) {
                    try {
                        os.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * One download request; fileName stays null until DownloadTask.run sets it, so equals is only
     * meaningful between requests that have started running.
     */
    private class AudioToLoad {
        private String serverUrl;
        private String filePath;
        private String fileName;
        private OnAudioLoadListener mListener;
        public AudioToLoad(String serverUrl, String filePath, OnAudioLoadListener listener) {
            this.serverUrl = serverUrl;
            this.filePath = filePath;
            mListener = listener;
        }

        public boolean equals(AudioToLoad other) {
            return serverUrl.equals(other.serverUrl) && filePath.equals(other.filePath)
                    && fileName.equals(other.fileName);
        }

        public void setOnAudioLoadListener(OnAudioLoadListener listener) {
            mListener = listener;
        }

    }

    /**
     * Delivers completion on its Looper thread, passing the name of the downloaded file in the
     * audio cache directory.
     */
    class H extends Handler {
        public static final int LOAD_AUDIO_COMPLETE = 0x01;
        @Override
        public void handleMessage(Message msg) {
            final int what = msg.what;
            // obj is the AudioToLoad posted by sendMessage, the only sender to this handler.
            AudioToLoad task = (AudioToLoad) msg.obj;
            switch (what) {
                case LOAD_AUDIO_COMPLETE:
                    // Checked again at delivery because setOnAudioLoadListener can replace the
                    // listener with null after the message was posted.
                    if (task.mListener != null) {
                        task.mListener.onAudioLoadComplete(task.fileName);
                    }
                    break;

                default:
                    break;
            }
        }
    }

    public interface OnAudioLoadListener {
        void onAudioLoadComplete(String fileName);
    }

    /**
     * Process-wide pool shared by every loader; getInstance creates it lazily and shutdownNow
     * discards it.
     */
    public static class AudioExecutor {
        private static AudioExecutor instance;
        private ExecutorService mExecutor;
        private int mThreadCount = 5;
        private static int PROCESS_COUNT = Runtime.getRuntime().availableProcessors();

        private AudioExecutor() {
            // Pool size is processors plus two, e.g. 8 threads on 6 cores; the initial value of 5
            // is always overwritten here.
            mThreadCount = PROCESS_COUNT + 2;
            mExecutor = Executors.newFixedThreadPool(mThreadCount);
        }

        public static AudioExecutor getInstance() {
            if (instance == null) {
                instance = new AudioExecutor();
            }
            return instance;
        }

        public void execute(Runnable runnable) {
            mExecutor.submit(runnable);
        }

        public void shutdownNow() {
            mExecutor.shutdownNow();
            instance = null;
        }

        public int getThreadCount() {
            return mThreadCount;
        }
    }
}
