import java.applet.Applet;
import java.applet.AudioClip;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Loads an audio clip in a background thread and stores it in the cache.
 */
public final class AudioLoader extends Thread {

	private Applet applet;
	private ClipCache cache;
	private URL baseUrl;
	private String fileName;

	/**
	 * This constructor initializes the class and starts the thread.
	 *
	 * @param applet applet that loads the clip
	 * @param cache table the clip is stored in
	 * @param url base url
	 * @param fileName relative to baseUrl
	 */
	public AudioLoader (Applet applet, ClipCache cache,
										URL url, String fileName) {

		// All fields are assigned before start(), because run() may begin as soon as the thread is
		// started.
		this.applet = applet;
		this.cache = cache;
		baseUrl = url;
		this.fileName = fileName;
		// Minimum priority keeps the load from competing with the applet's own threads.
		setPriority (MIN_PRIORITY);
		start();
	}

	/**
	 * Loads the audio clip and stores it in the cache under its file name.
	 */
	public void run() {

		AudioClip audioClip;
		URL url;

		try {
			url = new URL (baseUrl, fileName);
		} catch (MalformedURLException e) {
			System.out.println (e.toString());
			System.out.println ("audio file not found: " + baseUrl + fileName);
			return;
		}
		audioClip = applet.getAudioClip (url);
		if (audioClip == null) {
			System.out.println ("unable to load audio file: " + url);
			return;
		}
		// The clip is stored under the relative file name; on any failure nothing is stored and
		// the only report is the console output.
		cache.put (fileName, audioClip);
	}
}
