/*
 * Wraps one MIDP media Player. loadMusic builds and prefetches the player from a classpath
 * resource, and setLoopCount and start act on it only in suitable states. isPlaying reports
 * whether it is started, and release stops, frees and drops it. Exceptions are caught rather than
 * thrown: loadMusic and start print them, and release ignores them.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Thin wrapper around the javax.microedition.media.Player API.
 */
public class MusicPlayer {

    private Player player;

    public MusicPlayer() {
    }

    /**
     * Loads audio data from the classpath. The content type is chosen from
     * the MIDI, WAV or MP3 file extension.
     */
    public final void loadMusic(String resource) {
        try {
            InputStream is = getClass().getResourceAsStream(resource);
            String type = null;
            // Only the listed extensions set a type; any other name passes null, which leaves
            // Manager to work out the content type itself.
            if (resource.indexOf(".mid") != -1 || resource.indexOf(".MID") != -1) {
                type = "audio/midi";
            } else if (resource.indexOf(".wav") != -1) {
                type = "audio/x-wav";
            } else if (resource.indexOf(".mp3") != -1 || resource.indexOf(".MP3") != -1) {
                type = "audio/mpeg";
            }
            player = Manager.createPlayer(is, type);
            // realize and then prefetch acquire the player's resources up front, before start is
            // called.
            player.realize();
            player.prefetch();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void setLoopCount(int count) {
        // A Player rejects setLoopCount while closed or started, so the call is skipped in those
        // states.
        if (player != null
                && player.getState() != Player.CLOSED
                && player.getState() != Player.STARTED) {
            player.setLoopCount(count);
        }
    }

    public final void start() {
        try {
            if (player != null) {
                if (player.getState() != Player.STARTED) {
                    player.start();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @return <code>true</code> if music is playing
     */
    public final boolean isPlaying() {
        return player != null && player.getState() == Player.STARTED;
    }

    public final void release() {
        try {
            if (player != null) {
                if (player.getState() == Player.STARTED) {
                    player.stop();
                }
                // deallocate and close free the player, and the null field makes start, isPlaying
                // and setLoopCount treat it as absent.
                player.deallocate();
                player.close();
                player = null;
            }
        } catch (Exception e) {

        }
    }
}
