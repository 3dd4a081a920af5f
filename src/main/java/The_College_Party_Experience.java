/*
 * A Processing sketch with Minim audio that steps through three screens held in start: a title
 * image, a prolog image, then a scene where holding space raises y, which scrolls the background
 * and lifts the clock and figure. Releasing space lowers y again. A short tap while y is at rest
 * plays a 16-frame drawing animation, and the delay per frame grows with the tap length. draw()
 * runs every frame and all state is shared through fields.
 */
import ddf.minim.AudioPlayer;
import ddf.minim.AudioSample;
import ddf.minim.Minim;

import processing.core.PApplet;
import processing.core.PImage;

public class The_College_Party_Experience extends PApplet {

	PImage fond, crayon, aig_p, aig_g, aig_h, prolog, intro, hub;
	Minim minim;
	AudioPlayer tic;
	AudioPlayer music;
	AudioSample tac, stylo;

	Animation animation1, crayon_anim;

	int set = 1;
	float post = 0;
	float past;
	int extra_delay = 0;
	int timepressed = 0;
	int tps;
	float ancien;
	int init = 1;
	float t;
	int start = 0;
	int time = 0;
	int duree = 0;
	int anim = 0;
	float x, y;
	int cpt = 1;
	int check = 0;
	int presse = 0;
	int n_duree;
	int en_lair = 0;

	int prolog_exit = 0;

	public void setup() {
		frameRate(60);
		post = millis();
		minim = new Minim(this);
		fond = loadImage("img/fond.png");
		intro = loadImage("img/intro.png");
		music = minim.loadFile("img/Music.mp3");
		hub = loadImage("img/hub.png");
		aig_p = loadImage("img/Secondante.png");
		aig_g = loadImage("img/Minutante.png");
		aig_h = loadImage("img/Heurotante.png");
		prolog = loadImage("img/prolog.png");
		size(520, 395);
		animation1 = new Animation("Pos", 16);

		tac = minim.loadSample("img/tac.mp3");
		tic = minim.loadFile("img/tic.mp3");
		stylo = minim.loadSample("img/stylo.mp3");

		x = 0;
		y = 0;

		anim = 0;
		start = 0;

		music.play();
	}

	public void draw() {

		if (start == 0) {
			pushMatrix();
			scale(0.5f);
			image(intro, 0, 0);
			popMatrix();
			// key keeps the last key typed, so this tests that value each frame rather than
			// whether space is held.
			if (key == ' ') {
				start = 1;
				delay(500);
				music.pause();
			}
		}
		// The frame that saw space already drew the prolog, so this busy-wait holds it on screen
		// for three seconds; setting prolog_exit to 2 stops it repeating.
		if (prolog_exit == 10) {
			delay(3000);
			start = 2;
			prolog_exit = 2;
		}
		
		if (start == 1) {
			pushMatrix();
			scale(0.5f);
			image(prolog, 0, 0);
			popMatrix();
			if (key == ' ') {
				prolog_exit = 10;

			}
		}

		if (start == 2) {
			past = post;
			post = t;
			tps = 1;

			t = ((float) millis()) / 1000;

			if (y < 100) {
				son1();
			}

			time = millis();
			background(0);
			pushMatrix();
			scale(0.5f);
			image(fond, 0, (int) (y - 800));
			popMatrix();
			animation1.aff(700, y * 2.5f + 500);
			horloge(t, (y * 0.5f - 400), y);

			if (keyPressed) {
				if (key == ' ') {
					// On the first held frame the press start is recorded and cpt is reset to 1,
					// so the pen sample plays at the next animation start.
					if (presse == 1) {
						timepressed = millis();
						presse = 0;
						cpt = 1;
					}
					duree = millis() - timepressed;
				}
			} else {
				presse = 1;

				// y only moves in steps of 6 from 0, so it lands exactly on 0 and the y == 0 test
				// below can succeed.
				if (y > 0)
					y -= 6;
			}
			if (y == 0) {
				check = 1;
			}

			// n_duree still holds the duration from the last held frame, so this fires once on
			// release, for holds under a second, and only if y has returned to 0 since the last
			// long hold.
			if ((n_duree < 1000) && (n_duree > 0) && (presse == 1)
					&& (check == 1)) {
				anim = 1;

				x = x + 1;

			}

			if (anim == 1) {

				if (cpt == 1) {
					stylo.trigger();
				}
				jouer(n_duree);
			}

			// Holds under a second lift y only when check is 0. A hold over a second always lifts
			// y, to at most 804, and clears check.
			if ((duree > 10) && (check == 0) && (duree < 1000)
					&& (y - 800 <= 0)) {
				y += 6;
			}
			if (duree > 1000) {
				if (y - 800 <= 0)
					y += 6;
				check = 0;
			}

			n_duree = duree;
			duree = 0;

		}

	}

	/**
	 * extra_delay is fixed on the first call of a run: a 300 ms tap gives 2 + 30 = 32, so each
	 * frame busy-waits 37 ms.
	 */
	public void jouer(int duration) {

		if (set == 1) {
			extra_delay = (int) (2.f + 0.1f * duration);
			set = 0;
		}
		// Ends the run after 16 frames, and resets set so the next run recomputes extra_delay.
		if (cpt >= animation1.imageCount) {
			anim = 0;
			set = 1;
			cpt = 0;
		}

		delay(5 + extra_delay);
		animation1.display(700, y * 2.5f + 500, fond, y - 800);
		cpt++;

	}

	public void horloge(float temps, float y, float y_offset) { // y_offset = y pour table

		stroke(125);
		pushMatrix();
		translate(63, 65 + y);
		rotate(-PI / 6.f);
		scale(0.04f);
		image(aig_h, -aig_h.width / 2, -40);// offset hour compared to grandes
		popMatrix();

		pushMatrix();
		translate(63, 65 + y);
		// At temps 0 the bracket is 1 - 7.5 = -6.5. As temps grows, 180/(temps+180) falls toward
		// 0, so the angle approaches PI.
		rotate(PI / 2 - ((180 / (temps + 180) - 7.5f) * PI / 15.f));// offset
																// aig_gmin compared
																// to
																// aig_p
		scale(0.04f);
		image(aig_g, -aig_g.width / 2, 140);
		popMatrix();

		pushMatrix();
		translate(63, 65 + y);
		// Second-hand step is ceil(195 - 32400/(temps+180)), in 6° steps: temps=0 gives 15 (pointing down,
		// PI/2), temps=1 gives ceil(15.995)=16, and it only approaches 195, so ticks slow as time
		// runs.
		rotate(ceil(195 - 32400 / (temps + 180)) * PI / 30.f);
		// tac plays only when the step rises by exactly one since the previous frame and the lift
		// exceeds 200.
		if (((ceil(195 - 32400 / (temps + 180)) - ancien) == 1.f) && y_offset > 200)
			tac.trigger();
		scale(0.04f);
		image(aig_p, -aig_p.width / 2, 140);
		popMatrix();

		ancien = ceil(195 - 32400 / (temps + 180));

	}

	public void mouseMoved() {

	}

	/**
	 * The first call starts tic; afterwards, whenever it has stopped, it is set looping again.
	 */
	public void son1() {
		if (init == 1) {
			tic.play();
			init = 0;
		}

		if (!tic.isPlaying()) {
			tic.loop();
			tic.play();
		}
	}

	/**
	 * Spins on millis() and blocks draw, so nothing redraws and no input is handled during the
	 * wait.
	 */
	public void delay(int milliseconds) {
		past = millis();
		while (abs(millis() - past) < milliseconds) {
			// do nothing
		}
	}

	public void ecran() {
		start = 1;
	}

	class Animation {
		PImage[] images;
		int imageCount;
		int frame;
		int alpha = 0;
		int depart = 1;

		Animation(String imagePrefix, int count) {
			imageCount = count;
			images = new PImage[imageCount];

			for (int i = 0; i < imageCount; i++) {
				// Use iteration to add extension

				String filename = "img/" + imagePrefix + i + ".png";

				images[i] = loadImage(filename);
			}
		}

		/**
		 * Redraws background b behind the figure, then draws images[alpha] and advances it; depart
		 * makes the call after the last frame restart at 0.
		 */
		public void display(float xpos, float ypos, PImage b, float y) {

			pushMatrix();
			scale(0.5f);
			image(b, 0, y);
			popMatrix();

			pushMatrix();
			scale(0.3f);

			if (depart == 1) {
				alpha = 0;
				depart = 0;
			}

			image(images[alpha], xpos, ypos);
			print(alpha);
			alpha++;

			if (alpha == imageCount) {
				depart = 1;
			}

			popMatrix();
		}

		/**
		 * Draws only the first frame, as the still pose between runs.
		 */
		public void aff(float xpos, float ypos) {

			pushMatrix();
			scale(0.3f);
			image(images[0], xpos, ypos);
			popMatrix();

		}

		public void reset() {
			frame = 0;
		}

		public int getWidth() {
			return images[1].width;
		}
	}

	/**
	 * Prepends the class name so PApplet.main launches this sketch, passing any extra arguments
	 * on.
	 */
	static public void main(String args[]) {
		String appletName = The_College_Party_Experience.class.getSimpleName();
		String arg[] = { appletName };
		if (args != null) {
			PApplet.main(PApplet.concat(arg, args));
		} else {
			PApplet.main(arg);
		}
	}
}
