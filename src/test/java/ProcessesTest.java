/*
 * Runs each conversion process through its launcher, with the settings it reads written beforehand
 * to temp.txt and data/temp2.txt in the program's data folder, then checks the PDF's page count
 * and page size and, where changed frames are kept, the frame count of data/resultat.mov. The
 * shared Progress collector binds port 9000 once for the whole class, before any process starts,
 * so each process's own OscP5 on that port finds it taken and only sends its /pourcentage values
 * here. Before each test, the collected values and the previous resultat.mov are removed.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import oscP5.OscMessage;
import oscP5.OscP5;

/**
 * The conversion processes, each started from its launcher as the wizard starts it, on movies
 * made here; the test listens on the wizard's port 9000 for their progress.
 */
public class ProcessesTest {

	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	static File mov, avi, stillThenMoving;
	static final Progress progress = new Progress();

	/** Collects the /pourcentage values, through oscP5 as the wizard does. */
	public static class Progress {
		/**
		 * Filled on OscP5's listener thread and read by the test thread, so every access holds
		 * this object's monitor.
		 */
		final List<Integer> values = new ArrayList<Integer>();

		public synchronized void oscEvent(OscMessage message) {
			if (message.addrPattern().equals("/pourcentage")) values.add(message.get(0).intValue());
		}

		/**
		 * With nothing received yet it answers -1, so a wait for 100 cannot be met before the
		 * first message.
		 */
		synchronized int last() {
			return values.isEmpty() ? -1 : values.get(values.size() - 1);
		}
	}

	@BeforeClass
	public static void movies() throws Exception {
		// Binding here first leaves the processes only able to send on 9000; the listener is a
		// daemon thread, so the instance need not be kept.
		new OscP5(progress, 9000);
		mov = Fixtures.movie(folder.getRoot(), "pattern.mov", Fixtures.PATTERN);
		avi = Fixtures.movie(folder.getRoot(), "pattern.avi", "testsrc=s=640x480:r=25:d=4", "-c:v", "mjpeg");
		// QuickTime Animation (qtrle), which is lossless.
		stillThenMoving = Fixtures.movie(folder.getRoot(), "still_then_moving.mov", Fixtures.STILL_THEN_MOVING, "-c:v", "qtrle");
	}

	@Before
	public void clean() {
		// The listener thread may still be adding values, so clearing them holds the same lock.
		synchronized (progress) {
			progress.values.clear();
		}
		// Without this, a resultat.mov left by an earlier test could be counted as this run's.
		new File(Fixtures.DATA, "data/resultat.mov").delete();
	}

	static void temp(String name, Object... lines) throws Exception {
		// One value per line, by toString: a File is written as its path.
		PrintWriter out = new PrintWriter(new File(Fixtures.DATA, name));
		for (Object line : lines) out.println(line);
		out.close();
	}

	static File pdf(String name) {
		return new File(folder.getRoot(), name);
	}

	static void endsAt100() throws InterruptedException {
		// Progress must end at the last value, 100, within 60 seconds.
		Fixtures.waitUntil("progress 100", 60, () -> progress.last() == 100);
	}

	// a movie shorter than the page count: 24 frames at 12 fps for 30 pages
	@Test
	public void movFramesBecomePagesAtTheFormatsSize() throws Exception {
		temp("temp.txt", 1, mov, 0, 0, 0, 0, 1, 30, 0, 0, pdf("p1.pdf"));
		Fixtures.run(new File(Fixtures.DATA, "process_m2pdf09_2"));
		endsAt100();
		assertEquals("25 pages 630x830", Fixtures.pages(pdf("p1.pdf")));
	}

	// a page each tick until the page count
	@Test
	public void aviFramesBecomeAPageEachTick() throws Exception {
		temp("temp.txt", 1, avi, 1, 1, 0, 0, 1, 10, 0, 1, pdf("p2.pdf"));
		Fixtures.run(new File(Fixtures.DATA, "process_m2pdf09_2"));
		endsAt100();
		assertEquals("11 pages 455x583", Fixtures.pages(pdf("p2.pdf")));
	}

	// the still red second keeps only its first frame, the moving one every frame
	@Test
	public void changedFramesAreKeptThenProcesspdfMakesThePdf() throws Exception {
		temp("temp.txt", 2, stillThenMoving, 0, 0, 0, 0, 1, 30, 0, 0, pdf("p3.pdf"));
		// processpdf reads this: the PDF's name, then format 2, which it sizes 536x694.
		temp("data/temp2.txt", pdf("p3.pdf"), 2);
		Fixtures.run(new File(Fixtures.DATA, "process_m2pdf09_2"));
		assertEquals(12, Fixtures.frames(new File(Fixtures.DATA, "data/resultat.mov")));
		// 571x682 is 536+35 by 694-12, the sketch size processpdf records. The 12 kept frames last
		// 0.5 s at 24 fps, so temps is 12: the first page plus 12 nextPage() calls make 13 pages.
		assertEquals("13 pages 571x682", Fixtures.pages(pdf("p3.pdf")));
		endsAt100();
		// processpdf's progress starts at 50+0*50/12 = 50.
		assertTrue(progress.values.contains(50));
	}

	@Test
	public void olderProcessMakesTheMovPdfAndOpensLulu() throws Exception {
		temp("temp.txt", 1, mov, 0, 0, 1, 30, pdf("o1.pdf"));
		// Fixtures.run merges the process's error output into what it returns, so this checks
		// everything it printed.
		String output = Fixtures.run(new File(Fixtures.DATA, "process_m2pdf09"));
		assertTrue(output, output.contains("stand-in-browser: http://www.lulu.com/author/wizard/index.php?fWizard=book"));
		endsAt100();
		assertEquals("25 pages 630x830", Fixtures.pages(pdf("o1.pdf")));
	}

	// OpenCV at 320x240, a page per frame, B5 from iText's PageSize
	@Test
	public void olderProcessMakesTheAviPdf() throws Exception {
		temp("temp.txt", 1, avi, 1, 2, 1, 10, pdf("o2.pdf"));
		Fixtures.run(new File(Fixtures.DATA, "process_m2pdf09"));
		endsAt100();
		assertEquals("11 pages 533x696", Fixtures.pages(pdf("o2.pdf")));
	}

	@Test
	public void olderProcessKeepsChangedFrames() throws Exception {
		temp("temp.txt", 2, stillThenMoving, 0, 0, 1, 30, pdf("o3.pdf"));
		temp("data/temp2.txt", pdf("o3.pdf"), 0);
		Fixtures.run(new File(Fixtures.DATA, "process_m2pdf09"));
		assertEquals(12, Fixtures.frames(new File(Fixtures.DATA, "data/resultat.mov")));
		// With format 0 (595x842), the sketch and its pages are 595+35 by 842-12, 630x830.
		assertEquals("13 pages 630x830", Fixtures.pages(pdf("o3.pdf")));
	}
}
