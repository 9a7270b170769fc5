/*
 * Processing sketch that walks the user through a wizard of screens, indexed by nb_screen, to set
 * up turning a movie file into a PDF: pick a .mov/.mp4/.avi file, a conversion type, a paper
 * format or a custom size in mm, a page count, a start time and a PDF destination. draw() repaints
 * every frame, and each screen method both draws and polls the mouse, setting flags (prec, suiv,
 * openfile, savefile, erreur) that mouseReleased() and ecran() act on later, so the screen changes
 * once per click, on release. On Done the choices are written line by line to data/temp.txt, an
 * external program in the data folder is opened, and screen 7 shows the percentage it sends over
 * OSC on port 9000. All state lives in sketch fields shared by these methods and the two inner
 * classes, and Console turns the reversed keyboard buffer into the size or time values.
 */
import java.io.PrintWriter;

import javax.swing.JFileChooser;
import javax.swing.UIManager;

import netP5.NetAddress;

import oscP5.OscMessage;
import oscP5.OscP5;

import processing.core.PApplet;
import processing.core.PFont;
import processing.core.PImage;

public class movie_to_pdf_011_2_gui_win extends PApplet {

/**
 * Created by transfert() on the first frame of screen 7 after Done, listening on port 9000.
 */
OscP5 oscP5;
NetAddress myRemoteLocation;


PFont font;

/**
 * 0 splash, 1 film choice, 2 conversion type, 3 paper format, 4 page count, 5 start time, 6
 * destination and Done, 7 progress.
 */
int nb_screen;

//Buttons
PImage imgPrecOff;
/**
 * Each Off image is drawn every frame and its On twin is drawn over it while the mouse hovers
 * without pressing.
 */
PImage imgPrecOn;
PImage imgNextOff;
PImage imgNextOn;
PImage imgOpenOff;
PImage imgOpenOn;
PImage imgSplash;
PImage imgA4Off;
PImage imgA5Off;
PImage imgB5Off;
PImage imgB5On;
PImage imgA5On;
PImage imgA4On;
PImage imgDoneOff;
PImage imgDoneOn;
PImage imgOkOff;
PImage imgOkOn;
PImage imgSaveOff;
PImage imgSaveOn;
PImage imgCOff;
PImage imgCOn;
PImage imgSlider;

/**
 * Opened in setup() and written only once, by Done on screen 6, which then closes it.
 */
PrintWriter output;
PrintWriter output2;

String textfile;
/**
 * Set to 1 while Prec is pressed and consumed in mouseReleased().
 */
int prec;



/**
 * Window is 600x350, so height/2 is 175 and height-50 is 300, the y values the hit tests below
 * use.
 */
public void setup() {
	size(600, 350); 
	frame.setTitle("Movie2PDF v.011");
	font = loadFont("AGaramondPro-Regular-18.vlw");
	imgPrecOff=loadImage("prec.png");
	imgPrecOn=loadImage("prec_on.png");
	imgNextOff=loadImage("suiv.png");
	imgNextOn=loadImage("suiv_on.png");
	imgOpenOff=loadImage("dos.png");
	imgOpenOn=loadImage("dos_on.png");
	imgSplash=loadImage("splash.png");
	imgA4Off=loadImage("formata4off.png");
	imgA5Off=loadImage("formata5off.png");
	imgB5Off=loadImage("formatb5off.png");
	imgB5On=loadImage("formatb5on.png");
	imgA5On=loadImage("formata5on.png");
	imgA4On=loadImage("formata4on.png");
	imgDoneOff=loadImage("iconefini.png");
	imgDoneOn=loadImage("iconefinion.png");
	imgOkOff=loadImage("ok.png");
	imgOkOn=loadImage("okon.png");
	imgSaveOff=loadImage("save.png");
	imgSaveOn=loadImage("save_on.png");
	imgCOff=loadImage("formatcoff.png");
	imgCOn=loadImage("formatcon.png");
	imgSlider=loadImage("slider.png");

	//save/read parameters in the temp text file
	output = createWriter("data/temp.txt"); 
	//retrieve slide number in the temp2 text file if type conversion==2
	output2 = createWriter("data/data/temp2.txt"); 
		
	}
   
/**
 * The screen methods draw before transfert() and erreur(), so the progress bar and the message box
 * land on top.
 */
public void draw() {
 	background(64);
	bouton(); 
	bouton2();
	ecran();
 	if(nb_screen==7) transfert();
 	if(erreur==1) erreur();
 		
	}
public void mouseReleased() {
	// Resets the per-click counter so the next click in enter_value commits the typed buffer
	// again, and lets the next Next on screen 5 check the start time again.
	clickFrames=0;
	init=true;
	// Releasing the mouse drops any slider knob that mousePressed() grabbed.
	locked = false;
	locked2 = false;
	// Prec goes back one screen. suiv is set to 2 so no pending Next can also move it in the same
	// release.
	if(prec==1) { nb_screen--; suiv=2; prec=0;}
	if(suiv==1) {nb_screen++; suiv=0;}
	locked = false;
  	
	}
 /**
  * A knob is grabbed only if the press starts on it (bover and bover2 are set by the slider
  * methods each frame).
  */
 public void mousePressed() {
 	if(bover) { locked = true; } else {locked = false;}
 	if(bover2) { locked2 = true; } else {locked2 = false;}
    // The offset between mouse and knob centre keeps the knob from jumping to the pointer when
    // dragging starts.
    bdifx = mouseX-bx; 
    bdify = mouseY-by; 
    bdifx2 = mouseX-bx2; 
    bdify2 = mouseY-by2; 
	
	
	}
	
/**
 * Knobs move only horizontally; the slider methods clamp bx and bx2 to their tracks.
 */
public void mouseDragged() {
  if(locked) { bx = mouseX-bdifx; }
  if(locked2) { bx2 = mouseX-bdifx2;}
	
	}
public void keyPressed() {
        if (keyCode!=SHIFT) {
			switch(key) {
				case BACKSPACE:
			if (buff.length()>0) buff=buff.substring(1);
	        break;
                
	        default:
			// New characters are prepended, so buff holds the text reversed, and BACKSPACE drops
			// its first char, which is the last one typed. Input stops once the text would pass
			// the right margin. Coded keys (arrows, control, alt) and control characters are not typed.
			if (key>=' ' && key!=DELETE && key!=CODED && textWidth(buff+key)+leftmargin<width-rightmargin) {
			didntTypeYet=false;
			
			buff=(key+buff);
			}
		break;
		}
		}
	}
	
 
			
			


//Interface select type of conversion

int suiv=2; 
/**
 * y of the filled dot in the radio buttons of screen 2.
 */
int select_y=100;
/**
 * Written first to temp.txt; the value 2 also makes Done write temp2.txt.
 */
int algo=1;
int end;
/**
 * x of the difference-threshold knob; 0 until the first clamp in tirette().
 */
float bx;

//Select file location & next prec buttons
public void bouton() { 
 	
	if(nb_screen==1) {
		// Before a valid film is loaded the path box shows "..."; otherwise it shows the shortened
		// path from process_file(1).
		if(filmcharge==0) { textfile="...";} else {textfile=texfinal;}
		rectMode(CORNER);
		stroke(160);
		fill(128);
		rect(50, height/2, 450, 25);
		fill(255);
		textFont(font, 18);
		text(textfile, 60, 193);
		image(imgOpenOff, 510, height/2);
		
		// The open icon reacts in the 25x25 square at x 510-535, y 175-200, which starts openbox()
		// on the next ecran() call.
		if(mouseY>=175 && mouseY<=200) {
			if(mouseX>=510 && mouseX<=535 && !mousePressed) image(imgOpenOn, 510, height/2);
			if(mouseX>=510 && mouseX<=535 && mousePressed) openfile=true;
		}
	}
	// Prec exists only from screen 1 to 6 and covers x 100-200, y 300-325.
	if(nb_screen>=1 && nb_screen<=6) {	 	
		image(imgPrecOff, 100, height-50);
		if(mouseY>=300 && mouseY<=325) {
		if(mouseX>=100 && mouseX<=200 && !mousePressed) image(imgPrecOn, 100, height-50);
		if(mouseX>=100 && mouseX<=200 && mousePressed) prec=1;
		}
	}
	// On screen 6 this Next image is painted over by Done at the same spot.
	if(nb_screen<=6) {
		image(imgNextOff, width-200, height-50);
		if(mouseY>=300 && mouseY<=325) {
	 		if(mouseX>=400 && mouseX<=500 && !mousePressed) image(imgNextOn, width-200, height-50);
			// verif() runs every frame the button is held, but it only sets suiv, and the screen
			// advances once, in mouseReleased().
			if(mouseX>=400 && mouseX<=500 && mousePressed)  verif();
		}}
	if(nb_screen==6) {
		image(imgDoneOff, width-200, height-50);
		if(mouseY>=300 && mouseY<=325) {
	 		if(mouseX>=400 && mouseX<=500 && !mousePressed) image(imgDoneOn, width-200, height-50);
			if(mouseX>=400 && mouseX<=500 && mousePressed) {
				verif();
				// Nothing is written unless verif() raised no error and a PDF destination has been
				// chosen.
				if(erreur==0 && pdfcharge==1 )
				{	
				output.println(algo);	
				output.println(tex);	
				output.println(ext);	
				output.println(format);	
				// Sizes typed in mm are turned into PDF points (72 per inch / 25.4 mm ≈ 2.835);
				// 210 mm gives 595.35, written as 595.
				output.println((int)(longueur*2.835f));
				output.println((int)(largeur*2.835f));
				output.println(difference);
				output.println(page);
				output.println(minutes);
				output.println(secondes);
				output.println(textfile2+".pdf");
				output.flush(); 	
				output.close(); 
				osc=1;
				// Launches the converter, which reads temp.txt and reports progress over OSC.
				open(sketchPath("data/process_m2pdf09_2"));
				nb_screen=7;
				if(algo==2){
					output2.println(textfile2+".pdf");
					output2.println(format);
					output2.flush(); 	
					output2.close(); } 

				}
			}
		}
	}
	
	if(nb_screen==2) {
		smooth();
		stroke(255);
		noFill();
		ellipseMode(CORNER);
		ellipse(97, 97, 12, 12);
		fill(128);
		ellipse(97, 147, 12, 12 );
		fill(255);
		ellipse(100, select_y, 6, 6 );
		textFont(font, 18);
		text("Type de conversion:", 100, 50);
		text("Sans perte d'images", 120, 110);
		fill(128);
		text("Avec perte d'images", 120, 160);
		// Only the first option has a hit box; clicking it clears the error flag and sets algo to
		// 1.
		if(mouseX>=98 && mouseX<=112 && mouseY>=98 && mouseY<=112 &&mousePressed) 
			{erreur=0; select_y=100; algo=1;}
		
	}
	if(algo==2 && nb_screen==2) {tirette();} 
	if(nb_screen==3) {format();}
	if(nb_screen==4) {tirette2();}
	if(nb_screen==5) {depart();}
	
}




//Algorithm 2: difference threshold slider
float by=220;
int bs=5;
boolean bover = false;       // true when mouseX, mouseY within rectangle
boolean locked = false; 
float bdifx=0;  
float bdify=0; 
int difference;
int format=0;
int page;

/**
 * Maps the knob x to a threshold step of 40 pixels each.
 */
public void tirette() {
	difference=(int)(bx)-110;
	// Example: bx=190 gives (80/40)+1=3; bx=110 gives 1; bx=410 gives 8.
	difference=(difference/40)+1;
	rectMode(CORNER);
    noFill();
	rect(100, height-150, 320, 55);
	fill(255);
	noFill();
	rect(105, 215, 310, 10);
	textFont(font, 18);
	text("seuil de différence: "+difference, 120, 250);
   	
   	
	// The clamp runs after difference is computed, so an out-of-range bx is reflected in
	// difference only on the next frame.
	if(bx>=410) bx=410; 
	if(bx<=110) bx=110;	
	// The knob counts as hovered within bs (5) pixels of its centre on each axis.
	if(mouseX>bx-bs && mouseX<bx+bs && mouseY>by-bs && mouseY<by+bs) { bover = true; } else { fill(255); bover = false;}
  	rectMode(RADIUS);
  	fill(255);
    rect(bx, by, bs, bs); 
    }
     
public void format() {
	
	image(imgA4Off, 60, 100);
	image(imgA5Off, 185, 100);
	image(imgB5Off, 310, 100);
	image(imgCOff, 435, 100);
	// While the message box is open the format buttons ignore clicks. Format 0, 1, 2, 3 index the
	// four buttons from left to right.
	if(erreur!=1) { //Format altnatif (parametre caché)
		if(mouseY>=100 && mouseY<=200) {
	 		if(mouseX>=60 && mouseX<=160 && mousePressed) format=0;
			if(mouseX>=185 && mouseX<=285 &&mousePressed) format=1;
			if(mouseX>=310 && mouseX<=410 &&mousePressed) format=2;
			// The fourth button opens the message box with code 6, in which erreur() shows the mm
			// size fields.
			if(mouseX>=435 && mouseX<=535 &&mousePressed) {format=3; erreur=1; code_erreur=6;}
			
		}
		}
	if(format==2) image(imgB5On, 310, 100);
	if(format==0) image(imgA4On, 60, 100);
	if(format==1) image(imgA5On, 185, 100);
	if(format==3) image(imgCOn, 435, 100);
	
	}



//Number of pages slider
float by2=220;
int bs2=5;
boolean bover2 = false;       
boolean locked2 = false; 
float bdifx2=0;  
float bdify2=0; 
float bx2;
String textfile2;
String texfinal2;

public void tirette2() {
	page=(int)(bx2)-110;
	// Two pages per pixel: bx2=160 gives 50*2+2=102, and the track 110-460 spans 2 to 702 pages.
	page=(page*2)+2;
	rectMode(CORNER);
    fill(128);
	stroke(160);
	rect(100, height-150, 370, 55);
	fill(255);
	fill(64);
	rect(105, 215, 355, 10);
	fill(255);
	textFont(font, 18);
	text("nombre de pages: "+page, 120, 250);
   	
	if(bx2>=460) bx2=460; 
	if(bx2<=110) bx2=110;	
	if(mouseX>bx2-bs2 && mouseX<bx2+bs2 && mouseY>by2-bs2 && mouseY<by2+bs2) { bover2 = true; if(!locked2) { fill(255);} } else { fill(255); bover2 = false;}
  	rectMode(RADIUS);
  	fill(255);
    rect(bx2, by2, bs2, bs2); 
    image(imgSlider, bx2-10, by2-10);
    }

//Save & dialog buttons
String v1_2;
String v2_2;
 
public void bouton2() {
	
	if(nb_screen==6) {
		// Destination text shows "..." until process_file(2) succeeds and sets pdfcharge.
		if(pdfcharge==0) { texfinal2="...";}
		rectMode(CORNER);
		stroke(160);
		fill(128);
		rect(50, height/2, 450, 25);
		fill(255);
		textFont(font, 18);
		text(texfinal2, 60, 193);
		image(imgSaveOff, 510, height/2);
		
		if(mouseY>=175 && mouseY<=200) {
			if(mouseX>=510 && mouseX<=535 && !mousePressed) image(imgSaveOn, 510, height/2);
			// Raises savefile so savebox() opens the save dialog on the next ecran() call.
			if(mouseX>=510 && mouseX<=535 && mousePressed) savefile=true;
		}
	}} 

Console console = new Console();

int c_value1;
int c_value2;
int c_value3;
int focus;
float rPos; 
/**
 * Typed text, stored reversed by keyPressed().
 */
String buff = ""; 
int leftmargin = 10; 
int rightmargin = 20; 
int text_y = 20;
int text_x;
int clickFrames;
boolean didntTypeYet = true; 
/**
 * Set on each release; verif() clears it after checking screen 5 once.
 */
boolean init=true;
int _ligne=-1;
/**
 * x offset of the focused input box, set when a box is clicked; Console.draw() places the text and
 * cursor from it.
 */
int posX=172; //curseur
float longueur;
float largeur;
String minutes="";
String secondes="";
/**
 * Committed text of the two mm boxes; liste2 holds the minutes and seconds boxes.
 */
String[] liste = {" ", " "};
String[] liste2 = {" ", " "};

class Console { 
	
	int text_y=20;
	
	/**
	 * Commits buff into slot i (liste for type 0, liste2 otherwise) and blanks slot j for new
	 * typing.
	 */
	public void retour_a_la_ligne(int i, int j, int type)
	{
	if(type==0)
	{
	    // Reversing restores typed order: typing "210" leaves buff "012", which becomes "210" and
	    // then longueur 210.
	    liste[i]=new StringBuffer(buff).reverse().toString().trim();
	    if(i==0) longueur=parseFloat(liste[i]);
	    if(i==1) largeur=parseFloat(liste[i]);
	    liste[j]=" "; 
	    // buff restarts as one space; the reverse and trim on the next commit drop it.
	    buff=" ";
	    text_x=text_x+90;
	    println(liste[i]);
	}
	
	else
	{
	    liste2[i]=new StringBuffer(buff).reverse().toString().trim();
	    if(i==0) minutes=liste2[i];
	    if(i==1) secondes=liste2[i];
	    liste2[j]=" "; 
	    buff=" ";
	    text_x=text_x+90;
	    println(liste2[i]);

	}
	}
    /**
     * Draws the blinking cursor and the uncommitted buffer in the focused box, then the committed
     * values of both boxes.
     */
    public void draw() { 
	fill(0); 
	if(nb_screen==3) text_y=20;
	else text_y=50;
	// Blinks with a 500 ms period: invisible for the first 250 ms, white for the rest.
	if(millis()%500<250) { 
	    noStroke();
	    noFill();
	}
	else { 
	    noStroke();
	    fill(255);
	}
	float textStartX=textWidth(buff)+leftmargin;
	//curseur
	rect(textStartX+posX, text_y+108+20, 2, 12); 
     
	if (didntTypeYet) {
	    fill(0);
	}
	pushMatrix();
	// Starting at the buffer's right end and stepping left by each char width draws the reversed
	// buffer back in typed order, last key rightmost.
	translate(textStartX, 0); 
	for (int x=0; x<buff.length(); x++) {
	    char c=buff.charAt(x);
	    translate(-textWidth(c), 0);
	    fill(255);
	    textFont(font, 18);
	    text(c, posX, 140+text_y); 
	} 
	popMatrix();
	textFont(font, 18);
	fill(255);
	// Screen 3 shows the mm pair; screen 5 shows minutes and seconds.
	if(nb_screen==3)
	{
	text(liste[0], 182, 160); 
	text(liste[1], 316, 160); 
	}
	else //Strings coming from minutes and secondes values
	{
	text(liste2[0], 205, 190); 
	text(liste2[1], 255, 190); 

	}
 	}
}	
		
			
 		
/**
 * type 0 draws the width and height boxes for the custom paper size, type 1 the minutes and
 * seconds boxes. Clicks switch focus and commit the typed text.
 */
public void enter_value(int type)
{	
	fill(64);
	if(type==0)
	{
	//color
	if(focus==0) {c_value1=255; c_value2=160;}
	if(focus==1) {c_value1=160; c_value2=255;}
	// The focused box gets a white border, the other a grey one.
	stroke(c_value1); 
	rect(180, 140, 75, 25);
	stroke(c_value2); 
	rect(312, 140, 75, 25);
	
	fill(255);
	textFont(font, 18);
	text("mm  x ", 260, 160);
	text("mm", 392, 160);
	console.draw();	
	
	
	//update click
	if(mouseY>=140 && mouseY<=165) 
	{	
	// clickFrames counts frames while the button is held, so only the first frame commits the buffer.
	// Clicking one field stores the text into the other field's slot, the one that had focus.
	if(mouseX>=180 && mouseX<=255 && mousePressed) 
		{
		clickFrames++;
		if(clickFrames==1)console.retour_a_la_ligne(1,0,0);
		focus=0;
		posX=172;

		}
	if(mouseX>=312 && mouseX<=387 && mousePressed) 
		{
		clickFrames++;
		if(clickFrames==1) console.retour_a_la_ligne(0,1,0);
		
		focus=1;
		posX=302;
		
		}
	}
	}
	
		else
	{
	//size rect
	rectMode(CORNER);    
	fill(128);
	//color
	if(focus==0) {c_value1=255; c_value2=160;}
	if(focus==1) {c_value1=160; c_value2=255;}
	stroke(c_value1); 
	rect(200, 170, 30, 25);
	stroke(c_value2);
	rect(250, 170, 30, 25);

	fill(255);
	textFont(font, 18);
	text(" : ", 232, 190);
	text("Min", 200, 215);
	text("Sec", 255, 215);

	console.draw();	
	
	
	//update click
	if(mouseY>=170 && mouseY<=195) 
	{
	
	if(mouseX>=200 && mouseX<=230 && mousePressed) 
		{	
		clickFrames++;
		if(clickFrames==1)console.retour_a_la_ligne(1,0,1);
		focus=0;
		posX=195;
		
		}
	if(mouseX>=250 && mouseX<=280 && mousePressed) 
		{
		clickFrames++;
		if(clickFrames==1) console.retour_a_la_ligne(0,1,1);
		focus=1;
		posX=245;
		
		}
	}
	
}
	
}

/**
 * Screen 5 asks for the time in the film at which conversion starts.
 */
public void depart()
{

fill(255);
textFont(font, 18);
text("Débuter la conversion du film à partir de :", 100, 150);
enter_value(1);

}

//Open File Button
boolean openfile=false;
boolean conver=false;
String v1;
String v2;
String tex;
String texfinal;
int ext=-1;
String filename;
String filename2;
int filmcharge;
boolean savefile=false;
int pdfcharge;

Dialog dialog=new Dialog();
class Dialog { 
 /**
  * n 1 checks and shortens a chosen film path; n 2 shortens a chosen PDF path.
  */
 public void process_file(int n) { 
 
 if(n==1){
 int length = texfinal.length();
 // The extension is the last four characters, so ".mov", ".MOV", ".mp4", ".avi" and ".AVI" are the
 // accepted spellings.
 String extension = texfinal.substring(length-4, length);
  tex=texfinal;
 // Paths over 45 chars keep the first 15 and last 30: a 60-char path shows chars 0-14, then
 // "...\", then chars 30-59.
 if(length>45)
 { 
 v1=tex.substring(0, 15);
 v2=tex.substring(length-30,length);
 texfinal=v1+"...\\"+v2;
 }

 if (extension.equals(".mov")|| extension.equals(".MOV")|| extension.equals(".mp4") || extension.equals(".avi") || extension.equals(".AVI")) {
 
 if (extension.equals(".mov")|| extension.equals(".MOV") || extension.equals(".mp4")) {ext=0; filmcharge=1; suiv=2;}
 // .mov/.mp4 give ext 0 and .avi gives ext 1. Another extension goes to verif(), which on screen 1
 // shows error 1.
 if (extension.equals(".avi")|| extension.equals(".AVI")) {ext=1; filmcharge=1; suiv=2;}

 } else {verif(); filmcharge=0;}

}

 if(n==2){
 int length = textfile2.length();
 println(length);
 // From 40 chars on, shows the first 3 and last 37 chars; ".pdf" is appended for display and again
 // when temp.txt is written.
 if(length>=40)
 {

 v1_2=textfile2.substring(0, 3);
 v2_2=textfile2.substring(length-37,length);
 texfinal2=v1_2+"...\\"+v2_2+".pdf";
 } else {texfinal2=textfile2+".pdf";}
 pdfcharge=1;
 savefile=false;
} }
}


/**
 * Called every frame on screen 1 by ecran(), but acts only after the open icon was pressed.
 */
public void openbox() { //appel dans draw
 if(openfile) {
 filmcharge=0;
 
 try { 
  // Makes the file chooser use the platform's native look.
  UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
  } catch (Exception e) { e.printStackTrace(); }
 
 JFileChooser fc = new JFileChooser();

 // showOpenDialog blocks until the dialog closes, so the sketch stops drawing meanwhile.
 if (fc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
  texfinal = fc.getSelectedFile().getPath(); 
  
  } else texfinal = tex;

  // If the dialog is cancelled, the previous selection (tex, its full path) is processed again.
  // texfinal is null only before any file was chosen.
  if (texfinal != null) dialog.process_file(1); 

 openfile=false;
 // The click's release went to the modal dialog: the button is up again.
 mousePressed=false;
 
 }
}

public void savebox() {
 if(savefile) {
 // Cleared first, so cancelling the dialog leaves no destination and Done then raises error 5.
 pdfcharge=0;
 try { 
  UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
 } catch (Exception e) { e.printStackTrace(); }
 
  JFileChooser fc = new JFileChooser();
  if (fc.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
   textfile2=fc.getSelectedFile().getPath();  
  
  println(textfile2);
  dialog.process_file(2); 
 }
 savefile=false;
 // The click's release went to the modal dialog: the button is up again.
 mousePressed=false;
}}

//ERROR TEXT
String texte_erreur=" ";
int reinit;
int chargement;


//Error & validation message
public void erreur()
{
    // Grey box centred in the window; the OK button sits at x 250-350, y 190-215.
    fill(128);
	stroke(160);
	rectMode(CORNER);
	rect(width/2-150, height/2-100, 300, 150);
	fill(255);
	textFont(font, 18);
	text(texte_erreur, 180, 120);
	image(imgOkOff, 250, 190);
	if(mouseY>=190 && mouseY<=215) {
		if(mouseX>=250 && mouseX<=350 && !mousePressed) image(imgOkOn, 250, 190);
		// OK commits any pending typed value before closing the box. On screen 7 the box also
		// resets the form through reinit().
		// The press that closes the box ends here, so the buttons under it do not take it.
		if(mouseX>=250 && mouseX<=350 && mousePressed) {verif_value(); //REINIT CONSOLE
			erreur=0; mousePressed=false; }}
	 // On screen 7 the box is the end-of-conversion message, and reinit() clears the wizard values
	 // each frame while it shows.
	 if(nb_screen==7) {reinit=1; reinit();}
	
	// With the custom-size box open on screen 3, the mm inputs are drawn inside it.
	if(nb_screen==3) enter_value(0);
	// The message is chosen after drawing, so a new code shows from the next frame.
	if(code_erreur==1) texte_erreur="Vous devez sélectionner un fichier \nau format Avi ou Mov.";
	if(code_erreur==2) texte_erreur="Vous devez sélectionner un format \nde page.";
	if(code_erreur==3) texte_erreur="Cette option n'est disponible \nqu'avec les fichiers au format .mov.";
	if(code_erreur==4) texte_erreur="Terminé! ";
	if(code_erreur==5) texte_erreur="Vous devez sélectionner un\nemplacement pour enregistrer le \nfichier pdf.";
	if(code_erreur==6) texte_erreur="Taille du papier:";
	if(code_erreur==7) texte_erreur="Valeur incorrecte";
	
	
}



//VERIFICATIONS de remplissage
int code_erreur;
int erreur;

/**
 * Checks the current screen and sets suiv=1 to allow Next, or sets erreur and code_erreur to open
 * the message box.
 */
public void verif() {
	
	if(nb_screen==1) {//selection film
	if(filmcharge==0) {erreur=1; code_erreur=1;}
	else suiv=1; }
	// Splash, conversion type and page count need no check.
	if(nb_screen==0 || nb_screen==2 || nb_screen==4) suiv=1; //selection mode conversion & tirette
	// format is -1 only after reinit().
	if(nb_screen==3 && format!=-1) suiv=1; //Size
	// init limits this check to once per click on Next on screen 5 (mouseReleased sets it back).
	// Seconds above 59 are refused, and an empty value or "00" becomes "0".
	if(nb_screen==5 && init==true){ //start & minutes/secondes value 
	verif_value();
	if(parseInt(secondes)>59) {erreur=1; code_erreur=7;} 
	else {if(secondes.equals("") || secondes.equals("00")) { secondes="0";} suiv=1;}
	init=false;
		
	}
	// Screen 6 never sets suiv; Done in bouton() moves to screen 7 itself.
	if(nb_screen==6) {
		if(pdfcharge==0) {erreur=1; code_erreur=5;}
	} //selection destination
}
public void verif_value()
{

// Commits the pending buffer into the focused field (screen 3 mm sizes, else minutes and seconds),
// then returns focus to the first box.
if(nb_screen==3)
{
	if(focus==0) console.retour_a_la_ligne(0,1,0);
	else console.retour_a_la_ligne(1,0,0);
	println(longueur+" "+largeur+" ");
}

else
{
	if(focus==0) console.retour_a_la_ligne(0,1,1);
	else console.retour_a_la_ligne(1,0,1);
	println(minutes+" "+secondes+" ");
}


	focus=0;
}

//OSC

public void oscEvent(OscMessage theOscMessage) {
  /* check if theOscMessage has the address pattern we are looking for. */
  if(nb_screen==7){
  // Progress is read only on screen 7; its first argument is taken as the percentage.
  if(theOscMessage.addrPattern().equals("/pourcentage")) {
    
  	chargement=theOscMessage.get(0).intValue();  // get the first osc argument and convert it into an int
  }
}
}



//VARIABLES
public void reinit() {
	
	// Runs only when erreur() has just set reinit, and puts the wizard fields back to their empty
	// start values.
	if(reinit==1) {
	chargement=0;
	bx2=0;
	bx=0;
	algo=1;
	ext=-1; 
	// -1 means no format chosen, which blocks Next on screen 3 until a button is clicked.
	format=-1; 
	page=0; 
	difference=0; 
	tex=" ";
	textfile2=" ";
	textfile="...";
	texfinal2="...";
	select_y=100;
	reinit=0;
	}
	
}

//IMAGE
public void ecran() {
	// Also drives the open and save dialogs, which are guarded by their own flags.
	if(nb_screen==0) image(imgSplash, 150, 50);
		
	if(nb_screen==1) {
 	openbox();
 	}

 	if(nb_screen==6) {
 	savebox();
 	}
	
 	
	}


//Progression de la conversion
int osc=1;
/**
 * Width in pixels of the progress fill.
 */
int rect_x;

public void transfert() {

	// Done sets osc to 1, so the listener is created once per conversion.
	if(osc==1) {
	oscP5 = new OscP5(this,9000);
	myRemoteLocation = new NetAddress("localhost",9000);
	osc=0;
	}	
	
	rectMode(CORNER);
    noFill();
	stroke(160);
	rect(50, height-150, 500, 19);
	fill(255);
	noFill();
	rect(25, height-175, 550, 100);
	fill(255);
	rect(52, height-148, rect_x, 15);
	// Five pixels per percent fills the 500-pixel bar at 100: 40% gives 200 px. Set after drawing,
	// so the bar lags one frame.
	rect_x=chargement*5;
	textFont(font, 18);
	if(chargement==0) text("Patientez", 250, 255);
	else text("PDF en cours de création: "+chargement+" %", 150, 255);
	// At 100% the "Terminé" message box opens.
	if(chargement>=100) {verif(); erreur=1; code_erreur=4;}
	
	
}

public static void main(String[] args) {
	// Starts the sketch by class name with the given window background colour.
	PApplet.main(new String[] { "--bgcolor=#d4d0c8", "movie_to_pdf_011_2_gui_win" });
}
}
