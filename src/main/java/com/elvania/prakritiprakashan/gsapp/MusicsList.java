/*
 * Plays a fixed catalogue of streamed tracks split into five parts, each shown as a ListView
 * beside an image pager. Tapping a row, or the previous and next controls, sets the static part
 * and song indexes and calls LoadMusic. LoadMusic resets the shared MediaPlayer and has
 * updateMediaPlayer prepare the URL on a worker thread. Once the track is prepared, playback
 * starts and the poller from getThread updates the time label and seek bar each second until the
 * next load interrupts it. The player, indexes, selected row and titles are static, so a later
 * instance of the activity can pick up a track that is still playing in onCreate.
 */
package com.elvania.prakritiprakashan.gsapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class MusicsList extends Activity implements AdapterView.OnItemClickListener {

    /**
     * One image pager per part; index i pairs with images[i] and musicList[i].
     */
    private ViewPager viewPager[] = new ViewPager[5];
    private ImageButton playpauseBtn, loopBtn;
    private TextView songName, currentTime, totalTime;
    /**
     * Cleared in onPause and set in onResume; the progress dialog and the toasts are shown only
     * while it is true.
     */
    private boolean isActivityRunning = true;
    /**
     * Row currently highlighted; static so that it and the player below outlive the activity
     * instance and can be read again by a later onCreate.
     */
    private static View selectedView;
    private static MediaPlayer mediaPlayer;
    /**
     * Indexes into musicLinks, musicDuration and musics: part picks the row (list), song picks the
     * entry within it.
     */
    private static int part, song;
    private SeekBar seekBar;
    /**
     * Both values are in seconds and are written by the poller thread and by the UI runnable it
     * posts, hence volatile.
     */
    private volatile int currentPosition, totalDuration;
    private LinearLayout mediaView;
    private ProgressDialog progressDialog;
    private ListView[] musicList;
    /**
     * Two drawables per part, handed to that part's ViewPagerAdapter.
     */
    private Integer[][] images = {{R.drawable.a1, R.drawable.a2}, {R.drawable.b1, R.drawable.b2},
            {R.drawable.c1, R.drawable.c2}, {R.drawable.d1, R.drawable.d2}, {R.drawable.e1, R.drawable.e2}};
    /**
     * Stream URLs in five rows matching the five lists; the rows hold 11, 6, 7, 3 and 4 entries,
     * and every lookup pairs them with musicDuration by the same indexes.
     */
    static final String musicLinks[][] = {{"http://audio.example/songs/music/folder1/Track_1_Nitya%20Prarthna.mp3", "http://audio.example/songs/music/folder1/Track_2_Shri%20Ganesh%20Stotram.mp3", "http://audio.example/songs/music/folder1/Track_3_Santan%20Gopal%20Mantra.mp3", "http://audio.example/songs/music/folder1/Track_4_Sarswati%20Stawan.mp3", "http://audio.example/songs/music/folder1/Track_4_Sarswati%20Stawan.mp3", "http://audio.example/songs/music/folder1/Track_6_Santan%20Gopal%20Stotram.mp3", "http://audio.example/songs/music/folder1/Track_7_ShatChakra%20Mantra.mp3", "http://audio.example/songs/music/folder1/Track_8_Gaytri%20Mantara%209%20time.mp3", "http://audio.example/songs/music/folder1/Track_9_PradnyaVivardhan%20Stotram.mp3", "http://audio.example/songs/music/folder1/Track_10_Ramraksha%20Mantra.mp3", "http://audio.example/songs/music/folder1/Track_11_Shri%20Suktam.mp3"},
            {"http://audio.example/songs/music/folder2/01_Shishu%20Sanvad%20A.mp3", "http://audio.example/songs/music/folder2/02_Shushusanvad%20B.mp3", "http://audio.example/songs/music/folder2/03_Shishusanvad%20C.mp3", "http://audio.example/songs/music/folder2/04_Garbhvati%20Antarmanki%20Prarthna.mp3", "http://audio.example/songs/music/folder2/05_Abhimanyu%20Garbh%20Sanskar%20Mantra.mp3", "http://audio.example/songs/music/folder2/06_Abhimanyu%20Garbh%20Sanskar%20Mantra.mp3"},
            {"http://audio.example/songs/music/folder3/01_Garbhvati%20Shishu%20Sanvad_1.mp3", "http://audio.example/songs/music/folder3/02_Garbhvati%20Shishu%20Sanvad_2.mp3", "http://audio.example/songs/music/folder3/03_Garbhvati%20Shishu%20Sanvad_3.mp3", "http://audio.example/songs/music/folder3/04_Garbhvati%20Antarmana%20Chi%20Prarthna.mp3", "http://audio.example/songs/music/folder3/05_Abhimanyu%20Garbh%20Sanskar%20Mantra%209.mp3", "http://audio.example/songs/music/folder3/06_Abhimanyu%20Garbh%20Sanskar%20Mantra.mp3", "http://audio.example/songs/music/folder3/07_Garbhvati%20Geet.mp3"},
            {"http://audio.example/songs/music/folder4/01_Garbhvati%20Ish-Prarthna.mp3", "http://audio.example/songs/music/folder4/02_Shishu%20Ashirvachan.mp3", "http://audio.example/songs/music/folder4/03_Garbhvati%20Geet.mp3"},
            {"http://audio.example/songs/music/folder5/01_Fm_Omkar_Chants.mp3", "http://audio.example/songs/music/folder5/02_Fm_Hanuman_chalisa.mp3", "http://audio.example/songs/music/folder5/03_Fm_Gayatri_Mantra.mp3", "http://audio.example/songs/music/folder5/04_Fm_Maha_Mritunjaya_Mantra.mp3"}};
    /**
     * Display titles built in onCreate with the same shape as musicLinks.
     */
    private static String musics[][];
    /**
     * Track lengths in seconds, one per URL; used for the total-time label, the seek bar maximum
     * and the poller's stop condition, rather than the player's own duration.
     */
    static final int[][] musicDuration = {{270, 170, 234, 55, 292, 1261, 219, 372, 188, 119, 434}, {358, 638, 430, 447, 227, 227}, {358, 639, 493, 467, 219, 295, 293}, {198, 301, 182}, {335, 352, 208, 335}};
    private Thread seekBarThread;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.musics_list);


        viewPager[0] = (ViewPager) findViewById(R.id.viewPager1);
        viewPager[1] = (ViewPager) findViewById(R.id.viewPager2);
        viewPager[2] = (ViewPager) findViewById(R.id.viewPager3);
        viewPager[3] = (ViewPager) findViewById(R.id.viewPager4);
        viewPager[4] = (ViewPager) findViewById(R.id.viewPager5);
        playpauseBtn = (ImageButton) findViewById(R.id.playpauseBtn);
        loopBtn = (ImageButton) findViewById(R.id.loopBtn);
        songName = (TextView) findViewById(R.id.songName);
        currentTime = (TextView) findViewById(R.id.currentTime);
        totalTime = (TextView) findViewById(R.id.totalTime);
        seekBar = (SeekBar) findViewById(R.id.seekBar);
        mediaView = (LinearLayout) findViewById(R.id.mediaView);
        musicList = new ListView[5];
        musicList[0] = (ListView) findViewById(R.id.musicList1);
        musicList[1] = (ListView) findViewById(R.id.musicList2);
        musicList[2] = (ListView) findViewById(R.id.musicList3);
        musicList[3] = (ListView) findViewById(R.id.musicList4);
        musicList[4] = (ListView) findViewById(R.id.musicList5);


        for (int i = 0; i < viewPager.length; i++) {
            ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(MusicsList.this, images[i]);
            viewPager[i].setAdapter(viewPagerAdapter);
        }

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(false);

        // A player that is not playing is discarded and the indexes reset to the first song of the
        // first part; a player still playing from an earlier instance is kept and its track is
        // shown again.
        if (mediaPlayer == null || !mediaPlayer.isPlaying()) {
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
            mediaPlayer = new MediaPlayer();
            part = 0;
            song = 0;
        } else {
            totalTime.setText(convertToTimeFormat(musicDuration[part][song]));
            mediaView.setVisibility(View.VISIBLE);
            // Reads titles left in the static musics by an earlier onCreate, since the array is
            // rebuilt only further down.
            songName.setText(musics[part][song]);
            playpauseBtn.setImageDrawable(getResources().getDrawable(R.drawable.pause));

            // Restarts the once-a-second poller so this instance's labels and seek bar follow the
            // running track.
            seekBarThread = getThread();
            seekBarThread.start();
        }


        musics = new String[5][];
        for (int i = 0; i < 5; i++) {
            musics[i] = new String[musicLinks[i].length];

            // Parts 2 and 4 get hand-written titles without a number prefix; the other parts
            // derive theirs from the URLs.
            if (i == 2) {
                musics[i][0] = "Garbhvati Shishu Sanvad 1";
                musics[i][1] = "Garbhvati Shishu Sanvad 2";
                musics[i][2] = "Garbhvati Shishu Sanvad 3";
                musics[i][3] = "Garbhvati Antarmana Chi Prarthna";
                musics[i][4] = "Abhimanyu Garbh Sanskar Mantra";
                musics[i][5] = "Abhimanyu Garbh Sanskar Mantra";
                musics[i][6] = "Garbhvati Geet";

            } else if (i == 4) {
                musics[i][0] = "Omkar Chants";
                musics[i][1] = "Hanuman chalisa";
                musics[i][2] = "Gayatri Mantra";
                musics[i][3] = "Maha Mritunjaya Mantra";
            } else {

                // Title is taken from the file name after the last underscore
                for (int j = 0; j < musicLinks[i].length; j++) {
                    // For example "Track_2_Shri%20Ganesh%20Stotram.mp3" at j = 1 keeps
                    // "Shri%20Ganesh%20Stotram.mp3", turns %20 into spaces and drops ".mp3",
                    // giving "2. Shri Ganesh Stotram".
                    musics[i][j] = ((j + 1) + ". " + musicLinks[i][j].substring(musicLinks[i][j].lastIndexOf("_") + 1).replace("%20", " ").replace(".mp3", ""));
                }
            }
        }


        for (int i = 0; i < musicList.length; i++) {
            musicList[i].setAdapter(new ArrayAdapter(this, R.layout.music_list, musics[i]));
            // One listener serves all five lists; onItemClick tells them apart through selectPart.
            musicList[i].setOnItemClickListener(this);
        }


        playpauseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Toggles on the player's current state rather than on a stored flag, and swaps
                // the icon to show the action the next tap will take.
                if (!mediaPlayer.isPlaying()) {
                    mediaPlayer.start();
                    playpauseBtn.setImageDrawable(getResources().getDrawable(R.drawable.pause));

                } else {
                    mediaPlayer.pause();
                    playpauseBtn.setImageDrawable(getResources().getDrawable(R.drawable.play));
                }
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                seekBar.getProgress();
            }
        });
    }

    /**
     * Builds, without starting, a poller that runs until the position in seconds passes the table
     * duration of the current track or until the thread is interrupted.
     */
    private Thread getThread() {

        return new Thread() {
            @Override
            public void run() {
                // Both sides of the loop test are whole seconds; at 12345 ms, for example, the
                // position reads 12.
                currentPosition = mediaPlayer.getCurrentPosition() / 1000;
                totalDuration = musicDuration[part][song];

                while (currentPosition <= totalDuration) {
                    try {

                        // Sleeping first means the first UI update comes one second after start;
                        // an interrupt during the sleep lands in the catch and ends the thread.
                        Thread.sleep(1000);


                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                 currentTime.setText(convertToTimeFormat(currentPosition));
                                seekBar.setProgress(currentPosition);
                                // The position is refreshed on the UI thread only after the label
                                // and bar are drawn, so each tick shows the value read one tick
                                // earlier while the loop test uses the new one.
                                currentPosition = mediaPlayer.getCurrentPosition() / 1000;
                                // Keeps the current row highlighted on every tick.
                                selectedView.setSelected(true);
                            }
                        });

                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        return;
                    }
                }
            }
        };
    }


    /**
     * Handles a tap in any of the five lists: it ends the current poller, moves the highlight,
     * records the part and position, then starts loading and turns looping off for the new track.
     */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


        if (seekBarThread != null && seekBarThread.isAlive()) {
            seekBarThread.interrupt();
        }

        if (selectedView != null) {
            selectedView.setSelected(false);
        }

        // position is the row index, which equals the track index in musicLinks for that part.
        song = position;
        part = selectPart(parent);

        LoadMusic();
        // Looping is reset for each new selection, and the loop button's tag returns to "noloop"
        // so that looping() toggles from the matching state.
        mediaPlayer.setLooping(false);
        loopBtn.setImageDrawable(getResources().getDrawable(R.drawable.loop));
        loopBtn.setTag("noloop");

        view.setSelected(true);
        selectedView = view;
        mediaView.setVisibility(View.VISIBLE);
    }

    /**
     * Maps a list's view id to its part index; any other id falls back to part 0.
     */
    public int selectPart(View v) {

        switch (v.getId()) {

            case R.id.musicList1:
                return 0;
            case R.id.musicList2:
                return 1;
            case R.id.musicList3:
                return 2;
            case R.id.musicList4:
                return 3;
            case R.id.musicList5:
                return 4;
        }

        return 0;
    }

    /**
     * Steps within the current part only, wrapping at both ends, then reloads.
     */
    public void changeSong(View v) {

        if (v.getId() == R.id.previousBtn) {

            // Wraps to the last track: with 11 tracks, song 0 gives 11 - 1 = 10, while song 3
            // gives 3 - 1 = 2.
            song =  ((song-1) < 0 ? musicLinks[part].length : song) - 1;
        }
        if (v.getId() == R.id.nextBtn) {
            // With 4 tracks, song 3 becomes (3 + 1) % 4 = 0.
            song = (song + 1) % musicLinks[part].length;
        }
        LoadMusic();
    }

    /**
     * Looping state lives in the button's tag, "noloop" or "loop"; each call flips both the player
     * flag and the icon to match.
     */
    public void looping(View v) {

        if (v.getTag().equals("noloop")) {
            mediaPlayer.setLooping(true);
            ((ImageButton) v).setImageDrawable(getResources().getDrawable(R.drawable.enloop));
            v.setTag("loop");
        } else {
            mediaPlayer.setLooping(false);
            ((ImageButton) v).setImageDrawable(getResources().getDrawable(R.drawable.loop));
            v.setTag("noloop");
        }
    }

    public void LoadMusic() {
        // Stop the old poller; onPrepared starts a new one for the new song.
        if (seekBarThread != null && seekBarThread.isAlive()) {
            seekBarThread.interrupt();
        }
        // Stopping and resetting returns the player to the idle state that setDataSource in
        // updateMediaPlayer requires, so this order must stay ahead of that call.
        mediaPlayer.stop();
        mediaPlayer.reset();
        updateMediaPlayer();

        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Labels, seek bar range and highlight all come from the static part and song as
                // they stand when preparation completes.
                songName.setText(musics[part][song]);
                totalTime.setText(convertToTimeFormat(musicDuration[part][song]));
                progressDialog.dismiss();
                mediaPlayer.start();
                // The bar's range is in seconds, matching the values the poller passes to
                // setProgress.
                seekBar.setMax((musicDuration[part][song]));
                playpauseBtn.setImageDrawable(getResources().getDrawable(R.drawable.pause));

                selectedView.setSelected(false);
                // getChildAt indexes the list's currently attached child views, so song is used
                // here as a child position.
                selectedView = musicList[part].getChildAt(song);
                selectedView.setSelected(true);

                seekBarThread = getThread();
                seekBarThread.start();

            }
        });

        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {

                // Waits two seconds on the main thread before loading again.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        // With looping off, the index advances and wraps to the start of the part;
                        // otherwise the same index is loaded again.
                        if (!mediaPlayer.isLooping()) {
                            song = (song + 1) % musicLinks[part].length;
                        } else if (isActivityRunning) {
                            Toast.makeText(getApplicationContext(), "Playing next music...", Toast.LENGTH_SHORT).show();
                        }
                        LoadMusic();
                    }
                }, 2000);
            }
        });
    }

    /**
     * Shows the blocking dialog and prepares the player for musicLinks[part][song] on a new
     * thread, because prepare() blocks until the stream is ready.
     */
    public void updateMediaPlayer() {
        // The dialog is not cancelable (see onCreate), so it blocks input until preparation
        // finishes or fails. It is shown only while the activity is in the foreground.
        if (isActivityRunning) {
            progressDialog.show();
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // AudioAttributes exist from API 21; older devices get the equivalent legacy
                    // music stream type instead.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                        mediaPlayer.setAudioAttributes(
                                new AudioAttributes.Builder()
                                        .setUsage(AudioAttributes.USAGE_MEDIA)
                                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                                        .setLegacyStreamType(AudioManager.STREAM_MUSIC)
                                        .build()
                        );
                    } else{
                        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    }
                    mediaPlayer.setDataSource(musicLinks[part][song]);
                    mediaPlayer.prepare();
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }

                } catch (Exception e) {
                    // On any failure the dialog is dismissed on the UI thread so the screen is not
                    // left blocked, and the toast appears only while the activity is in front.
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.dismiss();
                            if (isActivityRunning) {
                                Toast.makeText(getApplicationContext(), "Unable to load music", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Formats whole seconds as "MM : SS" with at least two digits per field: 372 gives "06 : 12",
     * 55 gives "00 : 55", and 6000 gives "100 : 00".
     */
    public String convertToTimeFormat(int seconds) {
        NumberFormat formatter = new DecimalFormat("00");
        int minutes = 0;

        if (seconds >= 60){
            minutes = seconds / 60;
            seconds %= 60;
        }

        return (formatter.format(minutes) +" : "+formatter.format(seconds));
    }

    public void closeMediaView(View v) {
        // Only hides the panel; playback and the poller keep running.
        mediaView.setVisibility(View.GONE);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Set false here so background callbacks skip the dialog and the toasts while the activity
        // is not in front.
        isActivityRunning = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isActivityRunning = true;
    }
}
