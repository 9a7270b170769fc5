/*
 * Starts the wizard sketch in this JVM with 001_part as its sketch path, then drives it screen by
 * screen with mouse and key events posted at fixed button positions, reading its fields to check
 * each step. Posted events are handled on the sketch's coming frames, so every action waits a few
 * frames before the test reads any state. choose() works the Swing file dialogs through the
 * showing JFileChooser, and goTo() picks a movie without a dialog by setting texfinal and calling
 * process_file. Each test gets a new sketch, and its window is disposed afterwards.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import processing.core.PApplet;
import processing.event.KeyEvent;
import processing.event.MouseEvent;

/**
 * The wizard, started as its main() starts it, driven through Processing's own mouse and key
 * events at the places its screens draw their buttons.
 */
public class WizardTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	movie_to_pdf_011_2_gui_win wizard;

	@Before
	public void start() throws Exception {
		wizard = new movie_to_pdf_011_2_gui_win();
		// The sketch path is where the wizard reads and writes, so temp.txt lands in
		// Fixtures.DATA.
		PApplet.runSketch(new String[] { "--sketch-path=" + new File("001_part").getAbsolutePath(),
				"movie_to_pdf_011_2_gui_win" }, wizard);
		// Lets setup() finish and the first screens draw before any event is posted.
		frames(5);
	}

	@After
	public void stop() {
		wizard.frame.dispose();
		wizard.dispose();
	}

	void frames(int n) throws InterruptedException {
		// Counts from the current frame, so it always waits for n new frames, for at most 20
		// seconds.
		int end = wizard.frameCount + n;
		Fixtures.waitUntil(n + " frames", 20, () -> wizard.frameCount >= end);
	}

	void post(int action, int x, int y) {
		// No native event, no modifiers, the left button, a click count of 1.
		wizard.postEvent(new MouseEvent(null, System.currentTimeMillis(), action, 0, x, y, PApplet.LEFT, 1));
	}

	void click(int x, int y) throws InterruptedException {
		// The move comes first so that the sketch's mouse position is on the button when the press
		// arrives.
		post(MouseEvent.MOVE, x, y);
		frames(2);
		post(MouseEvent.PRESS, x, y);
		frames(2);
		post(MouseEvent.RELEASE, x, y);
		frames(2);
	}

	void type(String text) throws InterruptedException {
		// Only presses are posted, with the character as both key and key code.
		for (char c : text.toCharArray())
			wizard.postEvent(new KeyEvent(null, System.currentTimeMillis(), KeyEvent.PRESS, 0, c, c));
		frames(2);
	}

	void next() throws InterruptedException {
		click(450, 312);
	}

	void ok() throws InterruptedException {
		click(300, 205);
	}

	/** Next from the splash to the given screen, with a movie chosen on screen 1. */
	void goTo(int screen) throws InterruptedException {
		next();
		wizard.texfinal = "/films/vacances.mov";
		// Takes the path as if the movie dialog had returned it, with no dialog shown.
		wizard.dialog.process_file(1);
		while (wizard.nb_screen < screen) next();
	}

	/** Presses a dialog button (its release goes to the dialog) and picks the file, or with none cancels. */
	void choose(int x, int y, File file) throws Exception {
		post(MouseEvent.MOVE, x, y);
		frames(2);
		post(MouseEvent.PRESS, x, y);
		// An array so that the lambda below can hand the chooser out.
		JFileChooser[] chooser = new JFileChooser[1];
		Fixtures.waitUntil("the file dialog", 20, () -> (chooser[0] = chooser()) != null);
		// The chooser is worked on Swing's event thread and waited for.
		SwingUtilities.invokeAndWait(() -> {
			if (file == null) {
				chooser[0].cancelSelection();
				return;
			}
			chooser[0].setSelectedFile(file);
			chooser[0].approveSelection();
		});
		// Gives the wizard time to take the answer before checking that the dialog is gone.
		frames(10);
		assertTrue("the dialog came back", chooser() == null);
	}

	static JFileChooser chooser() {
		for (Window window : Window.getWindows())
			if (window.isShowing() && window instanceof JDialog)
				return (JFileChooser) ((JDialog) window).getContentPane().getComponent(0);
		return null;
	}

	@Test
	public void nextAndPrecGoThroughTheScreens() throws Exception {
		assertEquals(0, wizard.nb_screen);
		next();
		assertEquals(1, wizard.nb_screen);
		// 150,312 is the button that goes back a screen.
		click(150, 312);
		assertEquals(0, wizard.nb_screen);
		goTo(6);
		assertEquals(6, wizard.nb_screen);
		click(150, 312);
		assertEquals(5, wizard.nb_screen);
	}

	@Test
	public void movieChoiceGivesTheExtensionOrRefusesTheFile() throws Exception {
		next();
		// Extensions are matched whatever their case; .mp4 counts as 0 like .mov.
		for (String[] choice : new String[][] { { ".mov", "0" }, { ".MOV", "0" }, { ".mp4", "0" }, { ".avi", "1" }, { ".AVI", "1" } }) {
			wizard.ext = -1;
			wizard.texfinal = "/films/a" + choice[0];
			wizard.dialog.process_file(1);
			assertEquals(choice[0], Integer.parseInt(choice[1]), wizard.ext);
			assertEquals(1, wizard.filmcharge);
		}
		wizard.texfinal = "/home/utilisateur/films/vacances/2009/plage_du_matin.mov";
		wizard.dialog.process_file(1);
		// The 56-character path is shown as its first 15 characters, "...\" and its last 30, while
		// tex keeps it whole.
		assertEquals("/home/utilisate...\\cances/2009/plage_du_matin.mov", wizard.texfinal);
		assertEquals("/home/utilisateur/films/vacances/2009/plage_du_matin.mov", wizard.tex);

		wizard.filmcharge = 0; // as openbox() does before its dialog
		wizard.texfinal = "/films/a.mkv";
		wizard.dialog.process_file(1);
		frames(2);
		assertEquals("Vous devez sélectionner un fichier \nau format Avi ou Mov.", wizard.texte_erreur);
		ok();
		next();
		assertEquals(1, wizard.nb_screen);
		// After OK, Next still leaves the wizard on screen 1, with erreur at 1.
		assertEquals(1, wizard.erreur);
	}

	@Test
	public void onlyConversionWithoutLossCanBeChosen() throws Exception {
		goTo(2);
		click(103, 153);
		assertEquals(1, wizard.algo);
		assertEquals(100, wizard.select_y);
	}

	@Test
	public void paperFormatsAndTypedMillimetres() throws Exception {
		goTo(3);
		// The four format buttons sit at x 110, 235, 360 and 485, giving formats 0 to 3; format 3
		// asks for the paper size.
		click(235, 150);
		assertEquals(1, wizard.format);
		click(360, 150);
		assertEquals(2, wizard.format);
		click(110, 150);
		assertEquals(0, wizard.format);
		click(485, 150);
		assertEquals(3, wizard.format);
		assertEquals("Taille du papier:", wizard.texte_erreur);
		click(217, 152);
		// The keys 2, 1, 0, 0 are taken, then the backspace removes the last 0, leaving "210".
		type("21" + (char) PApplet.CODED + "0\t0\b"); // an arrow key and a tab are not typed
		click(350, 152);
		type("297");
		click(270, 195); // OK, where it overlaps the A5 button
		assertEquals(0, wizard.erreur);
		assertEquals(3, wizard.format);
		assertEquals(210, wizard.longueur, 0);
		assertEquals(297, wizard.largeur, 0);
	}

	void drag(int from, int to) throws InterruptedException {
		post(MouseEvent.MOVE, from, 220);
		frames(2);
		post(MouseEvent.PRESS, from, 220);
		frames(2);
		post(MouseEvent.DRAG, to, 220);
		frames(2);
		post(MouseEvent.RELEASE, to, 220);
		frames(2);
	}

	@Test
	public void pageSliderGivesEvenCounts() throws Exception {
		goTo(4);
		assertEquals(2, wizard.page);
		drag(110, 160);
		assertEquals(102, wizard.page);
		drag(160, 600);
		assertEquals(702, wizard.page);
	}

	@Test
	public void secondsOver59AreRefusedUntilCorrected() throws Exception {
		goTo(5);
		click(215, 182);
		type("1");
		click(265, 182);
		type("75");
		next();
		assertEquals(5, wizard.nb_screen);
		assertEquals("Valeur incorrecte", wizard.texte_erreur);
		ok();
		assertEquals(0, wizard.erreur);
		click(265, 182);
		type("30");
		next();
		assertEquals(6, wizard.nb_screen);
		assertEquals("30", wizard.secondes);
	}

	// through the movie and save dialogs, to process_m2pdf09_2 and its progress
	@Test
	public void doneWritesTempTxtStartsTheConversionAndShowsItsProgress() throws Exception {
		File movie = Fixtures.movie(folder.getRoot(), "pattern_with_a_name_that_is_shortened.mov", Fixtures.PATTERN);
		File book = new File(folder.getRoot(), "book");
		next();
		// The same button opened again and cancelled keeps the first movie, as temp.txt shows
		// below.
		choose(520, 187, movie);
		choose(520, 187, null);
		next();
		next();
		// Custom paper of 200x280 mm: 200/25.4*72 is 566.9 and 280/25.4*72 is 793.7, written as
		// 567 and 793.
		click(485, 150);
		click(217, 152);
		type("200");
		click(350, 152);
		type("280");
		ok();
		next();
		// A 14 px drag takes the page count from 2 to 30, the 30 in temp.txt.
		drag(110, 124);
		next();
		next();
		next();
		assertEquals(6, wizard.nb_screen);
		// Without a save file chosen, Next stays on screen 6 with error code 5.
		assertEquals(5, wizard.code_erreur);
		ok();
		choose(520, 187, book);
		next();
		assertEquals(7, wizard.nb_screen);
		// The name chosen in the save dialog gets ".pdf" added.
		assertEquals(Arrays.asList("1", movie.getPath(), "0", "3", "567", "793", "0", "30", "", "0", book + ".pdf"),
				Files.readAllLines(new File(Fixtures.DATA, "temp.txt").toPath()));

		// Every chargement value seen while waiting; with 0 and 100 taken out, some value in
		// between must remain.
		Set<Integer> shown = new HashSet<Integer>();
		Fixtures.waitUntil("Terminé!", 60, () -> {
			shown.add(wizard.chargement);
			return wizard.erreur == 1 && wizard.code_erreur == 4;
		});
		frames(2);
		assertEquals("Terminé! ", wizard.texte_erreur);
		shown.removeAll(Arrays.asList(0, 100));
		assertFalse("the bar never moved", shown.isEmpty());
		// 602x781 is the 567x793 page plus 35 in width and minus 12 in height.
		assertEquals("25 pages 602x781", Fixtures.pages(new File(book + ".pdf")));
	}
}
