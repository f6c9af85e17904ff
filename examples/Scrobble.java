/*
 * Runs a player's calls to the scrobbler once from the command line. It builds a config holding
 * the account name and password and wraps it in a context with no applet. It then gets the
 * scrobbler for that context and registers a listener that prints when credentials load. Last, it
 * sends one now-playing track and a batch of two played tracks, each through the proxy host and
 * port given as the third and fourth arguments.
 */
import net.ixtevo.client.gui.context.Config;
import net.ixtevo.client.gui.context.Context;
import net.ixtevo.client.plugins.lastfm.events.LastFmCredentialsLoadedEvent;
import net.ixtevo.client.plugins.lastfm.listeners.LastFmCredentialsLoadedEventListener;
import net.ixtevo.client.plugins.lastfm.scrobbling.LastFmScrobblerRequestManager;
import net.ixtevo.client.plugins.lastfm.scrobbling.LastFmTrack;

/**
 * Example: a player's calls to the Last.fm scrobbler, through the given HTTP proxy.
 * java -cp target/classes examples/Scrobble.java USER PASSWORD PROXY_HOST PROXY_PORT
 */
public class Scrobble {

    public static void main(String[] args) throws Exception {
        Config config = new Config();
        // All four arguments are required; with fewer, one of the args reads throws
        // ArrayIndexOutOfBoundsException.
        config.setLastFmUsername(args[0]);
        config.setLastFmPassword(args[1]);
        Context context = new Context(null, config);

        LastFmScrobblerRequestManager scrobbler = LastFmScrobblerRequestManager.getInstance(context);
        scrobbler.addLastFmCredentialsLoadedEventListener(new LastFmCredentialsLoadedEventListener() {

            public void onLastFmCredentialsLoad(LastFmCredentialsLoadedEvent e) {
                System.out.println("Last.fm credentials loaded for " + e.getUsername());
            }
        });
        scrobbler.nowPlaying(new LastFmTrack("Miles Davis", "So What", "Kind of Blue", "562"), args[2], args[3]);
        // The play times are seconds since the epoch: the millisecond clock divided by 1000, minus
        // 900 and minus 300, which dates the two tracks fifteen and five minutes ago.
        scrobbler.submit(new LastFmTrack[]{
                new LastFmTrack("Miles Davis", "Blue in Green", "Kind of Blue", "337", System.currentTimeMillis() / 1000 - 900),
                new LastFmTrack("Erik Satie", "Gymnopedie No. 1", "Piano Works", "190", System.currentTimeMillis() / 1000 - 300)}, args[2], args[3]);
        System.out.println("Now playing sent, 2 tracks submitted.");
    }
}
