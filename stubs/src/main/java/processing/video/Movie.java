package processing.video;

import java.lang.reflect.Method;

import processing.core.PApplet;
import processing.core.PImage;
import stubs.FrameReader;

/**
 * Stand-in for the Processing video library's Movie (not served by any registry), written from
 * this project's callers: the frames come from ffmpeg through stubs.FrameReader. Once play() is
 * called, the next frame, when it is due by the clock, is taken before the sketch's draw():
 * available() is true from then until read() puts it in pixels, and the sketch's
 * movieEvent(Movie) is called at once. Every frame comes once, and at least duration() x frame
 * rate of them (the last one again if ffmpeg gives fewer).
 */
public class Movie extends PImage {

	private final FrameReader reader;
	private final Method movieEvent;
	private float rate;
	private int[] frame;
	private long start;
	private int count;
	private boolean playing, available;

	public Movie(PApplet parent, String filename) {
		reader = new FrameReader(FrameReader.resolve(parent, filename));
		init(reader.width, reader.height, ARGB);
		this.parent = parent;
		rate = reader.frameRate;
		Method event = null;
		try {
			event = parent.getClass().getMethod("movieEvent", Movie.class);
		} catch (NoSuchMethodException e) {
		}
		movieEvent = event;
		parent.registerMethod("pre", this);
	}

	public void play() {
		start = System.nanoTime();
		playing = true;
	}

	public void frameRate(float rate) {
		this.rate = rate;
	}

	public float duration() {
		return reader.duration;
	}

	public void pre() {
		if (!playing || (System.nanoTime() - start) / 1e9 * rate < count) return;
		if (frame == null) {
			reader.start(0, width, height, rate);
			frame = new int[width * height];
		}
		if (!reader.next(frame) && count >= Math.ceil(duration() * rate - 0.01)) return;
		count++;
		available = true;
		if (movieEvent != null) {
			try {
				movieEvent.invoke(parent, this);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
	}

	public boolean available() {
		return available;
	}

	public void read() {
		System.arraycopy(frame, 0, pixels, 0, frame.length);
		updatePixels();
		available = false;
	}
}
