/*
 * Static game-flow controller whose fields hold the shared state for numbered game states and for
 * the layout of a bar. setMode clears the TileMap flags, stores the mode, turns Layer activity on
 * only for modes 2 and 3, then requests state 4. changeState2 tears down the old state, sets up
 * the new one, and records it only at the end. loadResources fills layers[13] and cachedObjects[2]
 * and [3] on demand, and state 1 clears them again.
 */
package unnamed;

import java.io.IOException;

public final class Battlefield {

    public static byte gameState;
		public static byte borderStyle;
		public static byte mode;
		public static byte[] dataBuffer;
		private static Building[] towers;
		public static Building[] animFrames;
		private static int[] scratch = new int[4];
		private static int[] frameDeltas = {
			-2560, -2560, 2304, 2304, 2304, -2048, -2048, 1280, 1024
		};
		private static int currentState;
		public static com.ea.sdk.l canvas;
		public static com.ea.sdk.d decoder;
		public static Object[] cachedObjects;
		public static com.ea.sdk.g textBuffer = new com.ea.sdk.g("");
		public static short[] charWidths = new short[0x80];
		private static int activeIndex;
		private static LevelMenu menu;
		private static int exitTimer;
		private static int frameCount;
		private static int idleCount;
		private static int countdown;
		private static boolean autoReplay;
		private static int bonusTime;
		private static int bonusCount;
		private static short barX;
		private static short barY;
		private static byte subState;
		static Layer[] layers;
		private static int[] enemyVelocities;
    private static com.ea.sdk.b currentView;
		private static com.ea.sdk.b[] spriteSheetsAlt;
		private static int stepCounter = 0;
		private static boolean paused2 = false;
		private static int pendingSteps = 0;

		public static void setMode(byte newMode, boolean saveFirst, boolean replay){

			if(saveFirst)
				saveGame();

			// All three flags end false for every mode, because the switch below only sets
			// cursorEnabled to false again.
			TileMap.highlightEnabled = TileMap.selectionEnabled = TileMap.cursorEnabled = false;
			mode = (byte) newMode;

			switch (newMode) {
				case 2 : case 3 : TileMap.cursorEnabled = false;
				                 Layer.setActive(true);
				                 break;
				default :
						Layer.setActive(false);
			}

			autoReplay = replay;
			// If the state is already 4, changeState2 returns early, so mode and autoReplay change
			// but idleCount and stepCounter are not reset.
			changeState2(4);
		}

		/**
		 * bonusCount and bonusTime use -1 to mean absent and add nothing to barX. For example,
		 * barstate 9 gives barY 220, so the text row is placed at 210, while state 5 gives barY
		 * 155 and row 145.
		 */
		private static void prepareLayout(int barstate){

			pendingSteps = 0;
			barY = 155;

			if (
					(barstate == 10) || (barstate == 9)
					)
			{
				barY = 220;
			}


            barX = 8;
            subState = (byte) barstate;
			com.ea.sdk.j.a(cachedObjects[0]);

            if (bonusCount != -1) {
                barX += 4;
                barX += (short) (com.ea.sdk.j.b());
            }

            if (bonusTime != -1) {
                textBuffer = com.ea.sdk.j.a(bonusTime, textBuffer);
                charWidths = com.ea.sdk.j.a(textBuffer, charWidths, barY - 10, (short) 124);
                barX += charWidths[0] * com.ea.sdk.j.b();
            }
        }

		/**
		 * Recomputes barX the same way as prepareLayout but keeps barY, subState and pendingSteps
		 * as they were, so the text row still uses the last barY minus 10.
		 */
		private static void relayout(){
			barX = (8);
			com.ea.sdk.j.a(cachedObjects[0]);

            if (bonusCount != -1) {
                barX += 4;
                barX += (short) (com.ea.sdk.j.b());
					}

					if (bonusTime != -1) {
						int
						j1 = bonusTime;
						textBuffer = com.ea.sdk.j.a(j1, textBuffer);
						charWidths = com.ea.sdk.j.a(textBuffer, charWidths, barY - 10, (short) 124);
						int lx = charWidths[0] * com.ea.sdk.j.b();
						barX += lx;
					}
    }

		public static void loadResources() {
				// Nothing loads while layers[13] is set, so the sprite entries are refilled only
				// together with layer 13, matching state 1, which clears all three.
				if(layers[13] == null){

					Layer layer1;
					byte abyte1[];

					try {

						if(layers[13] == null){
							com.ea.sdk.a stream = new com.ea.sdk.a(1);
							(layer1 = new Layer(13)).load(stream);
							stream.close();
							initLayer(layer1, 2, 0);
							// The layer is stored only after initLayer, so a non-null layers[13]
							// is always an initialized layer.
							layers[13] = layer1;
							com.ea.sdk.a.a();
						}

				if(cachedObjects[2] == null || cachedObjects[3] == null) {
							abyte1 = com.ea.sdk.a.a_3(3);
							spriteSheetsAlt = com.ea.sdk.a.a(4, new int[] { -1, 5 });
							cachedObjects[2] = com.ea.sdk.j.a(spriteSheetsAlt[0], abyte1);
							cachedObjects[3] = com.ea.sdk.j.a(spriteSheetsAlt[1], abyte1);
							spriteSheetsAlt = null;
							com.ea.sdk.a.a();
					}
					com.ea.sdk.a.a();

					return;

				} catch(IOException ioexception) {

					ioexception.printStackTrace();

				}

			}

		}

    public static void changeState2(int state) {
        // Asking for the current state does nothing, so no teardown or setup runs twice.
        if (currentState == state)
            return;

        com.ea.sdk.k.a_5(0);

        try {
            Thread.sleep(10L);
        } catch (Exception exception) {
        }

			if(decoder != null)
				decoder.a_4();

			Layer.redrawPending = false;

        // The old state's cleanup runs before the new state's setup, so state 0's reset of
        // frameCount is followed by its own reinitialization when re-entering 0 from elsewhere.
        switch (currentState) {
            case 0:
                exitTimer = 0;
                frameCount = 0;
                currentView = null;
			com.ea.sdk.a.a();
                break;

            case 4:

                countdown = 0;
                break;

            default:
                break;
        }

        switch (state) {
            case 0:
                loadResources();
                frameCount = 0;
                activeIndex = -1;
                break;

            case 1:
                layers[13] = null;
											  cachedObjects[3] = null;
                cachedObjects[2] = null;
											  System.gc();
									  	// Entering state 1 copies borderStyle into gameState after
									  	// releasing the cached resources.
									  	gameState = borderStyle;
												break;

									  case 2:
											  menu.open();
											  paused2 = true;
											  break;

            case 4:
                idleCount = 0;
                stepCounter = 0;
            break;

			      case 3:
							com.ea.sdk.j.a(2);
									canvas.a("mnu");
											LevelMenu.autoTimer = 20;
											break;

									case 6: currentView = com.ea.sdk.a.a_4(0);
														break;

											  default:
								break;

			}

			// Assigned last so the teardown switch above still sees the state being left.
			currentState = state;
		}



}
