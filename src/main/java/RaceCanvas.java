/*
 * Runs a racing game from a single full-screen canvas. The int field state picks what each paint
 * call does: staged resource loading, menus, track loading, the race itself, or result screens.
 * Key callbacks mostly set held flags and pending flags on the shared RaceGame object, and the
 * next paint consumes them through handleKeyAction and clearKeyState, so most screen changes
 * happen inside paint. The race bindings live in KeyStore under keyLeft, keyRight, keyUp, keyDown
 * and keyFire, and the key-settings screen (state 200) edits them directly in keyPressed and
 * keyReleased. Loading is spread over many paints: loadImages advances loadStep while state is -1,
 * and loadTrackImages advances loadTrackStep while state is 75; after that paint places the player
 * and nine rivals and switches to state 10.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class RaceCanvas extends FullCanvas {
    /**
     * Screen selector read by paint, keyPressed, keyReleased, handleKeyAction and hideNotify. It
     * starts at -1 for staged loading, 10 means a running race, 75 means track loading and 200
     * means key settings.
     */
    int state;
    /**
     * Menu navigation uses these device codes from getKeyCode. The constructor overwrites
     * keyCodeFire with -5 once the bindings are loaded.
     */
    protected int keyCodeFire;
    protected int keyCodeLeft;
    protected int keyCodeRight;
    protected int keyCodeUp;
    protected int keyCodeDown;
    /**
     * Number-pad alternatives that are accepted both in menus and in a race, next to the device
     * codes and the stored bindings.
     */
    protected int altKeyUp;
    protected int altKeyLeft;
    protected int altKeyRight;
    protected int altKeyDown;
    /**
     * Set to KEY_NUM0, which keyName reports as Unassigned and key settings refuse to bind.
     */
    protected int keyCodeZero;
    int screenWidth;
    int screenHeight;
    /**
     * Only created when the display is not double buffered. In that case paint draws everything
     * into it and copies it to the screen at the end of each call.
     */
    Image backBuffer;
    ScreenPainter menu;
    RaceGame race;
    Rally midlet;
    /**
     * Set to 1 by a handled press and back to 0 after the release is processed. While it is 1,
     * handleKeyAction returns early, so a key held down acts only once.
     */
    int keyLock;
    /**
     * Progress through loadImages. Once it reaches loadStepCount (14), state moves from -1 to 0.
     */
    int loadStep;
    int loadStepCount;
    /**
     * Counts startup-screen paints in state 0. The count passing 15 moves to state 1.
     */
    int splashFrames;
    /**
     * The race bindings read from KeyStore. In state 10 these fields, not the keyCode fields,
     * decide which held flag a key sets.
     */
    int keyActionLeft;
    int keyActionRight;
    int keyActionFire;
    int keyActionUp;
    int keyActionDown;
    /**
     * Text of a saved race, or empty when there is none. A non-empty value or a paused race adds a
     * resume entry to the main menu.
     */
    String saveName;
    /**
     * Set when key settings store a new binding. The next release then resets bindingStage and
     * reloads all bindings from KeyStore.
     */
    boolean bindingChanged;
    /**
     * 0 while moving through key settings. The fire press that picks entries 0 to 3 sets it to 1
     * and then to 2 in the same call, so that press is not stored. The next accepted key in stage
     * 2 becomes the binding.
     */
    byte bindingStage;
    /**
     * Progress through loadTrackImages. Each code path that switches to state 75 first resets it
     * to 0.
     */
    int loadTrackStep;
    int loadTrackStepCount;
    /**
     * Counts paints of the finish banner. After more than 30 the race ends and name input (state
     * 100) follows.
     */
    int finishCountdown;
    /**
     * Used in the save string and in score records. In mode 30, the name screen replaces it with
     * the typed text.
     */
    String playerName;

    /**
     * Sets the defaults, reads the device key codes and creates the menu painter and the race
     * object. It then loads the stored bindings. state -1 makes the first paints run loadImages.
     */
    public RaceCanvas(final Rally midlet) {
        this.loadStep = 0;
        this.loadStepCount = 14;
        this.splashFrames = 0;
        this.saveName = "";
        this.bindingChanged = false;
        this.bindingStage = 0;
        this.loadTrackStep = 0;
        this.loadTrackStepCount = 3;
        this.finishCountdown = 0;
        this.playerName = "player";
        this.state = -1;
        this.keyLock = 0;
        this.midlet = midlet;
        // The size is read once, here. Later paints use these fields rather than asking the canvas
        // again.
        this.screenWidth = this.getWidth();
        this.screenHeight = this.getHeight();
        this.keyCodeFire = this.getKeyCode(FIRE);
        this.keyCodeLeft = this.getKeyCode(LEFT);
        this.keyCodeRight = this.getKeyCode(RIGHT);
        this.keyCodeUp = this.getKeyCode(UP);
        this.keyCodeDown = this.getKeyCode(DOWN);
        this.altKeyUp = KEY_NUM2;
        this.altKeyLeft = KEY_NUM4;
        this.altKeyRight = KEY_NUM6;
        this.altKeyDown = KEY_NUM8;
        this.keyCodeZero = KEY_NUM0;
        this.menu = new ScreenPainter(this);
        this.race = new RaceGame(this);
        // A stored fire code of 8 is replaced by the device fire code. When the device reports
        // KEY_NUM5 as fire, -5 is stored instead.
        if (KeyStore.readKey("keyFire") == 8) {
            if (this.getKeyCode(FIRE) != KEY_NUM5) {
                KeyStore.writeKey("keyFire", this.getKeyCode(FIRE));
            }
            else {
                KeyStore.writeKey("keyFire", -5);
            }
        }
        // A failing KeyStore read is only logged. Any keyAction field not yet assigned keeps its
        // default of 0.
        try {
            this.loadKeyBindings();
        }
        catch (Exception ex) {
            System.out.println(new StringBuffer().append("jkewhrkewjhr").append(ex).toString());
        }
        // From here on the menus recognise fire as -5, whatever getKeyCode returned above. keyName
        // maps -5 to the Joystick label as well.
        this.keyCodeFire = -5;
        // With platform double buffering, backBuffer stays null and paint draws straight to the
        // screen Graphics.
        if (!this.isDoubleBuffered()) {
            this.backBuffer = Image.createImage(this.screenWidth, this.screenHeight);
        }
    }

    /**
     * Turns a key code into display text. Directions -1 to -4 and fire (-5) become translated
     * words, and digits, # and * become their characters. 0, -6 and the zero key read as
     * Unassigned. Any other code becomes "Special Key" plus its absolute value, so -7 gives the
     * translated "Special Key" followed by " 7".
     */
    public final String keyName(final int n) {
        try {
            // Only the final fallback uses the absolute value.
            final int abs = Math.abs(n);
            if (n == -3) {
                return this.menu.translate("Left");
            }
            if (n == -4) {
                return this.menu.translate("Right");
            }
            if (n == -1) {
                return this.menu.translate("Up");
            }
            if (n == -2) {
                return this.menu.translate("Down");
            }
            if (n == KEY_NUM1) {
                return "1";
            }
            if (n == KEY_NUM2) {
                return "2";
            }
            if (n == KEY_NUM3) {
                return "3";
            }
            if (n == KEY_NUM4) {
                return "4";
            }
            if (n == KEY_NUM5) {
                return "5";
            }
            if (n == keyCodeFire || n == -5) {
                return this.menu.translate("Joystick");
            }
            if (n == KEY_NUM6) {
                return "6";
            }
            if (n == KEY_NUM7) {
                return "7";
            }
            if (n == KEY_NUM8) {
                return "8";
            }
            if (n == KEY_NUM9) {
                return "9";
            }
            if (n == KEY_POUND) {
                return "#";
            }
            if (n == KEY_STAR) {
                return "*";
            }
            // keyPressed refuses -6 and the zero key as bindings, so a slot holding them is
            // labelled Unassigned.
            if (n == -6 || n == keyCodeZero || n == KEY_NUM0) {
                return this.menu.translate("Unassigned");
            }
            if (n == 0) {
                return this.menu.translate("Unassigned");
            }
            return new StringBuffer().append(this.menu.translate("Special Key")).append(" ").append(abs).toString();
        }
        catch (Exception ex) {
            System.out.println(new StringBuffer().append("asdgjh ").append(ex).toString());
            return new StringBuffer().append("[ ").append(n).append(" ]").toString();
        }
    }

    /**
     * Reads the five bindings from KeyStore. When left, right, up and down are all 0, it stores
     * the direction codes -3, -4, -1 and -2 as defaults and uses them.
     */
    public final void loadKeyBindings() {
        this.keyActionLeft = KeyStore.readKey("keyLeft");
        this.keyActionRight = KeyStore.readKey("keyRight");
        this.keyActionFire = KeyStore.readKey("keyFire");
        this.keyActionUp = KeyStore.readKey("keyUp");
        this.keyActionDown = KeyStore.readKey("keyDown");
        // Fire is not part of this test, so a stored fire code on its own does not stop the
        // defaults from being written.
        if (this.keyActionLeft == 0 && this.keyActionRight == 0 && this.keyActionUp == 0 && this.keyActionDown == 0) {
            KeyStore.writeKey("keyLeft", -3);
            KeyStore.writeKey("keyRight", -4);
            KeyStore.writeKey("keyUp", -1);
            KeyStore.writeKey("keyDown", -2);
            this.keyActionLeft = -3;
            this.keyActionRight = -4;
            this.keyActionUp = -1;
            this.keyActionDown = -2;
        }
    }

    /**
     * Writes all five current bindings back. Called when the key-settings screen is left through
     * its last entry and no KeyStore slot is free.
     */
    public final void saveKeyBindings() {
        KeyStore.writeKey("keyRight", this.keyActionRight);
        KeyStore.writeKey("keyLeft", this.keyActionLeft);
        KeyStore.writeKey("keyFire", this.keyActionFire);
        KeyStore.writeKey("keyUp", this.keyActionUp);
        KeyStore.writeKey("keyDown", this.keyActionDown);
    }

    // Loads one group of resources per call so the splash screen keeps painting.
    private void loadImages() {
        try {
            // If createImage throws, the catch below logs the error and loadStep stays unchanged,
            // so the same group is tried again on the next paint. Branches that test for null
            // likewise stay on their step when a load gave null.
            if (this.loadStep == 0) {
                this.menu.headerImage = Image.createImage("/title.png");
                this.menu.titleBar = Image.createImage("/titlesm.png");
                ++this.loadStep;
            }
            else if (this.loadStep == 1) {
                this.race.mini202Image = Image.createImage("/202mini.png");
                this.race.mini204Image = Image.createImage("/204mini.png");
                this.race.mini205Image = Image.createImage("/205mini.png");
                if (this.race.mini202Image != null && this.race.mini204Image != null && this.race.mini205Image != null) {
                    ++this.loadStep;
                }
            }
            else if (this.loadStep == 2) {
                this.race.mini201Image = Image.createImage("/201mini.png");
                if (this.race.mini201Image != null) {
                    ++this.loadStep;
                }
            }
            else if (this.loadStep == 3) {
                this.race.mini200Image = Image.createImage("/200mini.png");
                this.race.mini203Image = Image.createImage("/203mini.png");
                this.race.backImage = Image.createImage("/back1.png");
                if (this.race.mini200Image != null && this.race.mini203Image != null) {
                    ++this.loadStep;
                }
            }
            else if (this.loadStep == 4) {
                this.menu.cursorImage = Image.createImage("/key.png");
                ++this.loadStep;
            }
            else if (this.loadStep == 5) {
                this.race.carImage = Image.createImage("/car.png");
                this.race.grayLightImage = Image.createImage("/signal-gray.png");
                this.race.redLightImage = Image.createImage("/signal-red.png");
                this.race.greenLightImage = Image.createImage("/signal-green.png");
                if (this.race.carImage != null && this.race.greenLightImage != null) {
                    ++this.loadStep;
                }
            }
            else if (this.loadStep == 6) {
                this.race.handwheelImage = Image.createImage("/handwheel.png");
                if (this.race.handwheelImage != null) {
                    ++this.loadStep;
                }
            }
            else if (this.loadStep == 7) {
                this.race.tyresImage = Image.createImage("/new-tyres.png");
                if (this.race.tyresImage != null) {
                    ++this.loadStep;
                }
            }
            else if (this.loadStep == 8) {
                // These tiles go into static fields of RankingTable and TileSet rather than into
                // the race object.
                RankingTable.carTile = new Tile("car_tile");
                TileSet.crash = new Tile("crash");
                RankingTable.startTile = new Tile("startm_tile");
                ++this.loadStep;
            }
            else if (this.loadStep == 9) {
                this.race.bulletImage = Image.createImage("/bullet_tile.png");
                ++this.loadStep;
            }
            else if (this.loadStep == 10) {
                this.race.fencingImage = Image.createImage("/fencing.png");
                if (this.race.fencingImage != null) {
                    ++this.loadStep;
                }
            }
            else if (this.loadStep == 11 || this.loadStep == 12) {
                ++this.loadStep;
            }
            else if (this.loadStep == 13) {
                // Either way loadStep reaches at least 14 in this branch, which meets the
                // completion test below.
                this.race.skyImage = Image.createImage("/SkyBG.png");
                if (this.race.skyImage != null) {
                    ++this.loadStep;
                }
                ++this.loadStep;
            }
            else if (this.loadStep < 14) {
                ++this.loadStep;
            }
            // Reaching loadStepCount (14) makes the next paint run the state 0 startup screen.
            if (this.loadStep >= this.loadStepCount) {
                this.state = 0;
            }
        }
        catch (Exception ex) {
            System.out.println(new StringBuffer().append("here").append(ex).append(" loadCtr = ").append(this.loadStep).toString());
        }
    }

    /**
     * Runs three steps, one per paint in state 75, with names built from race.raceNumber. For race
     * 202 it reads "/202.png", then "202.txt", then "/202mini.png". The last step sets state 10
     * and raceRunning, so paint places the cars in that same frame.
     */
    private void loadTrackImages() {
        try {
            if (this.loadTrackStep == 0) {
                // For race 202 this builds "/202.png". The name depends on race.raceNumber being
                // set before state 75 is entered.
                this.race.trackImage = Image.createImage(new StringBuffer().append("/").append(this.race.raceNumber).append(".png").toString());
                ++this.loadTrackStep;
            }
            else if (this.loadTrackStep == 1) {
                System.out.println("read");
                try {
                    // A failure here is only logged, and loadTrackStep still advances, so track
                    // loading never stalls on this step.
                    this.readTrackFile(new StringBuffer().append(this.race.raceNumber).append(".txt").toString());
                }
                catch (Exception ex) {
                    System.out.println(new StringBuffer().append("readTrack-------= ").append(ex).toString());
                }
                ++this.loadTrackStep;
            }
            else if (this.loadTrackStep == 2) {
                this.race.race.mapImage = Image.createImage(new StringBuffer().append("/").append(this.race.raceNumber).append("mini.png").toString());
                try {
                    // The scales map track coordinates to minimap pixels. Each is the minimap size
                    // in fixed point divided by the coordinate span that readTrackFile left in
                    // Segment, so step 1 must run before this step. A minimap half as wide as the
                    // X span gives an X scale of one half.
                    this.race.race.mapScaleX = FixedPoint.divide(FixedPoint.fromInt(this.race.race.mapImage.getWidth()), Segment.maxX - Segment.minX);
                    this.race.race.mapScaleY = FixedPoint.divide(FixedPoint.fromInt(this.race.race.mapImage.getHeight()), Segment.maxY - Segment.minY);
                }
                catch (Exception ex2) {}
                ++this.loadTrackStep;
            }
            // Reaching loadTrackStepCount (3) ends loading. paint sees state 10 in the same call
            // and places the cars.
            if (this.loadTrackStep >= this.loadTrackStepCount) {
                this.state = 10;
                this.race.raceRunning = true;
            }
        }
        catch (Exception ex3) {
            System.out.println(new StringBuffer().append("error in loadTrackData() = ").append(ex3).toString());
        }
    }

    /**
     * Reads the segment list of one track from a class-path resource. It begins with an int count,
     * followed for each segment by seven longs: left, centre and right points as x,y pairs, then a
     * speed value. Three segments take 4 + 3*7*8 = 172 bytes. The static bounds in Segment are
     * reset first, because loadTrackImages later divides by maxX - minX and maxY - minY.
     */
    private void readTrackFile(final String s) {
        Segment.minX = Long.MAX_VALUE;
        Segment.maxX = 0L;
        Segment.minY = Long.MAX_VALUE;
        Segment.maxY = 0L;
        InputStream resourceAsStream = null;
        try {
            // The name has no leading slash. Because this class has no package,
            // Class.getResourceAsStream still resolves it against the resource root, like the
            // "/"-prefixed image names.
            resourceAsStream = this.getClass().getResourceAsStream(s);
            final DataInputStream dataInputStream = new DataInputStream(resourceAsStream);
            // The same three FixedPoint objects are refilled for every segment and passed to each
            // Segment constructor.
            final FixedPoint left = new FixedPoint();
            final FixedPoint centre = new FixedPoint();
            final FixedPoint right = new FixedPoint();
            final int count = dataInputStream.readInt();
            // The array is allocated before any segment is read. If the data ends early, the catch
            // logs it and the remaining entries stay null.
            this.race.race.segments = new Segment[count];
            for (int i = 0; i < count; ++i) {
                left.x = dataInputStream.readLong();
                left.y = dataInputStream.readLong();
                centre.x = dataInputStream.readLong();
                centre.y = dataInputStream.readLong();
                right.x = dataInputStream.readLong();
                right.y = dataInputStream.readLong();
                final long speed = dataInputStream.readLong();
                this.race.race.segments[i] = new Segment(left, centre, right, speed);
            }
        }
        catch (Exception ex) {
            System.out.println(new StringBuffer().append("error reading file = ").append(ex).toString());
            ex.printStackTrace();
        }
        finally {
            // The stream is closed whether reading succeeded or not. A failing close is ignored.
            try {
                if (resourceAsStream != null) {
                    resourceAsStream.close();
                }
            }
            catch (IOException ex2) {
            }
        }
    }

    /**
     * Each paint first applies pending key input, then draws the screen for the current state. It
     * may change state for the next call. It is synchronized like handleKeyAction, so input
     * handling and drawing do not interleave.
     */
    public final synchronized void paint(Graphics graphics) {
        // Key settings handle keys directly in keyPressed and keyReleased, which set no pending
        // flags in state 200, so nothing is consumed here.
        if (this.state != 200) {
            // Every key press outside key settings sets pressPending, and every release sets
            // releasePending. Each flag is cleared by the handler it triggers.
            if (this.race.pressPending) {
                this.handleKeyAction();
            }
            if (this.race.releasePending) {
                this.clearKeyState();
            }
        }
        // The screen Graphics is kept so the end of paint can tell whether drawing went to the
        // back buffer.
        final Graphics screenGraphics = graphics;
        if (this.backBuffer != null) {
            graphics = this.backBuffer.getGraphics();
        }
        switch (this.state) {
            case -1: {
                // One resource group is loaded per paint before the splash is drawn, so the
                // progress shown matches loadStep.
                this.loadImages();
                this.menu.paintSplash(graphics);
                break;
            }
            case 0: {
                // Without a logo image the startup screen is skipped at once. Otherwise it is
                // painted on 15 calls, and the 16th moves to state 1.
                if (this.menu.dbLogoImage == null) {
                    this.state = 1;
                    break;
                }
                ++this.splashFrames;
                if (this.splashFrames > 15) {
                    this.state = 1;
                    break;
                }
                this.menu.paintStartup(graphics);
                break;
            }
            case 1: {
                // With sound on, music is started from this screen. The fire handler for state 1
                // calls SoundPlayer.stopMidi when leaving.
                if (this.race.soundOn) {
                    this.race.soundPlayer.playMidi();
                }
                this.menu.paintConfirmBar(graphics);
                break;
            }
            case 2: {
                this.menu.paintMainMenu(graphics);
                break;
            }
            case 3: {
                this.menu.paintHelp(graphics);
                break;
            }
            case 4: {
                this.menu.paintAbout(graphics);
                break;
            }
            case 5: {
                this.menu.paintHighScores(graphics);
                break;
            }
            case 10: {
                if (this.race.raceRunning) {
                    this.race.render(graphics);
                }
                // The finish banner is drawn over the last race frame on every paint until the
                // countdown ends.
                if (this.race.raceFinished) {
                    ++this.finishCountdown;
                    graphics.setColor(255, 255, 0);
                    // A 100-pixel box centred on the screen. On a 176-pixel-wide screen it spans x
                    // 38 to 138.
                    graphics.fillRoundRect(this.screenWidth / 2 - 50, 65, 100, 40, 5, 5);
                    graphics.setColor(255, 0, 0);
                    // Anchor 1 | 16 is Graphics.HCENTER | Graphics.TOP, so the text is centred on
                    // x and hangs from y.
                    graphics.drawString("\u6bd4\u8d5b\u7ed3\u675f", this.race.screenWidth / 2, 70, 1 | 16);
                    graphics.drawString(new StringBuffer().append("\u6392\u540d = ").append(this.race.race.playerCar.position).toString(), this.race.screenWidth / 2, 85, 1 | 16);
                    // On the 31st banner paint the race stops and name input begins.
                    if (this.finishCountdown > 30) {
                        // dropHeldKeys makes the next press or release clear every held flag
                        // instead of acting.
                        this.race.dropHeldKeys = true;
                        this.state = 100;
                        this.menu.scrollY = 80;
                        this.finishCountdown = 0;
                        this.race.raceFinished = false;
                        this.race.raceRunning = false;
                    }
                }
                break;
            }
            case 15: {
                this.menu.paintSettings(graphics);
                break;
            }
            case 16: {
                this.menu.paintDifficulty(graphics);
                break;
            }
            case 17: {
                this.menu.paintSound(graphics);
                break;
            }
            case 19: {
                this.menu.paintLanguageMenu(graphics);
                break;
            }
            case 31: {
                // The minimap images are normally loaded in loadImages. They are reloaded here
                // only when all six are null.
                if (this.race.mini202Image == null && this.race.mini204Image == null && this.race.mini205Image == null && this.race.mini201Image == null && this.race.mini200Image == null && this.race.mini203Image == null) {
                    try {
                        this.race.mini202Image = Image.createImage("/202mini.png");
                        this.race.mini204Image = Image.createImage("/204mini.png");
                        this.race.mini205Image = Image.createImage("/205mini.png");
                        this.race.mini201Image = Image.createImage("/201mini.png");
                        this.race.mini200Image = Image.createImage("/200mini.png");
                        this.race.mini203Image = Image.createImage("/203mini.png");
                    }
                    catch (IOException ex) {
                        System.out.println(new StringBuffer().append("mini track image load error").append(ex).toString());
                    }
                }
                this.menu.paintModeMenu(graphics);
                break;
            }
            case 36: {
                try {
                    // An exception while painting track info is logged and the frame is left as
                    // drawn so far.
                    this.menu.paintTrackInfo(graphics);
                    break;
                }
                catch (Exception ex2) {
                    System.out.println("track error");
                    break;
                }
            }
            case 75: {
                try {
                    // Loads one track step, then draws the loading screen. The last step switches
                    // state to 10, and the check below places the cars in the same paint.
                    this.loadTrackImages();
                    this.menu.paintLoading(graphics);
                }
                catch (Exception ex3) {
                    System.out.println(new StringBuffer().append("loader 1 error = ").append(ex3).toString());
                    ex3.printStackTrace();
                }
                if (this.state == 10) {
                    try {
                        // The player starts on segment 0, facing angle 180 on track 203 and angle
                        // 0 on every other track.
                        final Segment seg = this.race.race.segments[0];
                        int angle = 0;
                        switch (this.race.raceNumber) {
                            case 203: {
                                angle = 180;
                                break;
                            }
                        }
                        this.race.race.playerCar.placeOn(seg, angle);
                        this.race.race.playerCar.nextIndex = 1;
                        this.race.race.lapStart = -1L;
                        // nextIndex minus one, wrapped around the segment count. With nextIndex 1
                        // this is 0; the wrap matters only when nextIndex is 0.
                        int prevIndex = this.race.race.playerCar.nextIndex - 1;
                        if (prevIndex < 0) {
                            prevIndex += this.race.race.segments.length;
                        }
                        long back = 0L;
                        // Rivals are spaced by 40/9 in fixed point, about 4.44. The nine rivals
                        // start 0, 4.44, 8.89 and so on up to about 35.56 behind.
                        final long backStep = FixedPoint.divide(FixedPoint.fromInt(40L), FixedPoint.fromInt(9L));
                        long speedFactor = this.race.speedFactor;
                        // Increments added to the speed factor, one picked at random per rival.
                        final long[] speedSteps = new long[5];
                        speedSteps[0] = FixedPoint.parse("0.05");
                        speedSteps[1] = FixedPoint.parse("0.08");
                        speedSteps[2] = FixedPoint.parse("0.10");
                        speedSteps[3] = FixedPoint.parse("0.06");
                        speedSteps[4] = FixedPoint.parse("0.07");
                        final Random random = new Random();
                        // Even-numbered rivals get side 4.0 and odd-numbered ones -3.5, so the
                        // grid alternates between two lanes.
                        final long[] sides = { FixedPoint.parse("4.0"), FixedPoint.parse("-3.5") };
                        // Rivals start one after another with a randomly growing speed factor.
                        for (int i = 0; i < 9; ++i) {
                            // >>> 1 clears the sign bit, so the modulo always gives an index from
                            // 0 to 4. Each rival adds to the previous factor, so the ninth ends
                            // between 0.45 and 0.90 above race.speedFactor.
                            speedFactor += speedSteps[(random.nextInt() >>> 1) % speedSteps.length];
                            final long side = sides[i % sides.length];
                            // race.race.rivals must hold at least nine entries; the loop fills
                            // indexes 0 to 8.
                            this.race.race.rivals[i].place(prevIndex, side, back, speedFactor);
                            back += backStep;
                        }
                        // The cars are sorted once all positions are set, and the player's lap
                        // time starts from zero.
                        this.race.race.sortCars();
                        this.race.race.playerCar.lapTime = 0L;
                    }
                    catch (Exception ex4) {
                        System.out.println(new StringBuffer().append("loader 1-2 error = ").append(ex4).toString());
                        ex4.printStackTrace();
                    }
                }
                break;
            }
            case 80: {
                this.menu.paintRaceResults(graphics);
                break;
            }
            case 85: {
                this.menu.paintTimedResults(graphics);
                break;
            }
            case 90: {
                this.menu.paintChampionResults(graphics);
                break;
            }
            case 100: {
                this.menu.paintNameInput(graphics);
                break;
            }
            case 150: {
                this.menu.paintSaveError(graphics);
                break;
            }
            case 200: {
                this.menu.paintKeySettings(graphics);
                break;
            }
            case 700: {
                this.menu.paintExitConfirm(graphics);
                break;
            }
            default:
                break;
        }
        // Copies the off-screen buffer when the display is not double buffered.
        if (graphics != screenGraphics) {
            screenGraphics.drawImage(this.backBuffer, 0, 0, 20);
        }
    }

    /**
     * Outside key settings a press only sets a held flag: left sets leftHeld, right sets
     * rightHeld, up sets upHeld, down sets downHeld, fire sets fireHeld and -6 sets softKeyHeld.
     * Menus use the device codes from getKeyCode plus the digits 2, 4, 6 and 8. A race (state 10)
     * uses the player's bindings instead, and fire is not mapped there.
     */
    protected final void keyPressed(final int n) {
        if (this.state != 200) {
            // Inside a race, fire is not mapped at all, and the -6 key is the only way to pause.
            if (this.state != 10) {
                if (n == this.keyCodeFire) {
                    this.race.fireHeld = true;
                }
                else if (n == this.keyCodeLeft || n == this.altKeyLeft) {
                    this.race.leftHeld = true;
                }
                else if (n == this.keyCodeRight || n == this.altKeyRight) {
                    this.race.rightHeld = true;
                }
                else if (n == this.keyCodeUp || n == this.altKeyUp) {
                    this.race.upHeld = true;
                }
                else if (n == this.keyCodeDown || n == this.altKeyDown) {
                    this.race.downHeld = true;
                }
                else if (n == -6) {
                    this.race.softKeyHeld = true;
                }
            }
            else if (n == this.keyActionLeft || n == this.altKeyLeft) {
                this.race.leftHeld = true;
            }
            else if (n == this.keyActionRight || n == this.altKeyRight) {
                this.race.rightHeld = true;
            }
            else if (n == this.keyActionUp || n == this.altKeyUp) {
                this.race.upHeld = true;
            }
            else if (n == this.keyActionDown || n == this.altKeyDown) {
                this.race.downHeld = true;
            }
            else if (n == -6) {
                this.race.softKeyHeld = true;
            }
            // Set even when no flag matched, so handleKeyAction still runs and sets keyLock for
            // this press.
            this.race.pressPending = true;
            // After a screen change that set dropHeldKeys, this press is discarded together with
            // every held flag, so the first key event on the new screen does nothing.
            if (this.race.dropHeldKeys) {
                this.race.pressPending = false;
                this.race.releasePending = false;
                this.race.upHeld = false;
                this.race.downHeld = false;
                this.race.leftHeld = false;
                this.race.rightHeld = false;
                this.race.fireHeld = false;
                this.race.dropHeldKeys = false;
            }
        }
        else {
            // keyLock is set at the end of every press in this state, so a held key acts once
            // until keyReleased clears it.
            if (this.keyLock == 0) {
                // Five entries, 0 to 4. Moving up from 0 wraps to 4. Navigation only works in
                // bindingStage 0, so it is frozen while a new key is awaited.
                if (n == this.keyCodeUp || n == KEY_NUM2) {
                    if (this.bindingStage == 0) {
                        if (this.menu.selectedIndex > 0) {
                            // Leaving entry 4 upward clears waitingForKey.
                            if (this.menu.selectedIndex == 4) {
                                this.menu.waitingForKey = false;
                            }
                            --this.menu.selectedIndex;
                        }
                        else {
                            this.menu.selectedIndex = 4;
                            this.menu.waitingForKey = false;
                        }
                    }
                }
                else if (n == this.keyCodeDown || n == KEY_NUM8) {
                    if (this.bindingStage == 0) {
                        if (this.menu.selectedIndex < 4) {
                            ++this.menu.selectedIndex;
                        }
                        else {
                            this.menu.selectedIndex = 0;
                            this.menu.waitingForKey = false;
                        }
                    }
                }
                else if (n == this.keyCodeFire || n == KEY_NUM5 || n == -5) {
                    switch (this.menu.selectedIndex) {
                        case 4: {
                            // With a free KeyStore slot, state stays 200 and waitingForKey is set.
                            // Otherwise the bindings are saved and settings (state 15) reopen at
                            // the first entry.
                            if (this.bindingStage < 1) {
                                if (hasFreeKeySlot()) {
                                    this.menu.waitingForKey = true;
                                    this.state = 200;
                                    break;
                                }
                                this.state = 15;
                                this.saveKeyBindings();
                                this.menu.selectedIndex = 0;
                                break;
                            }
                            break;
                        }
                        default: {
                            // Entries 0 to 3 choose which binding the next key replaces.
                            if (this.bindingStage < 1) {
                                this.bindingStage = 1;
                            }
                            this.menu.waitingForKey = true;
                            break;
                        }
                    }
                }
                // A fire press on entry 2 sets stage 1 above and is then bumped to 2 here, so it
                // is not stored. The next press, say -4, writes -4 as keyUp. Fire itself can be
                // bound when pressed in stage 2.
                if (this.bindingStage > 0) {
                    if (this.bindingStage == 1 && (n == this.keyCodeFire || n == KEY_NUM5 || n == -5)) {
                        ++this.bindingStage;
                    }
                    else if (n != 0 && n != KEY_NUM0 && n != -6) {
                        // Entries 0 to 3 map to left, right, up and down. Each write goes both to
                        // KeyStore and to the field used in races.
                        switch (this.menu.selectedIndex) {
                            case 0: {
                                KeyStore.writeKey("keyLeft", n);
                                this.keyActionLeft = n;
                                break;
                            }
                            case 1: {
                                KeyStore.writeKey("keyRight", n);
                                this.keyActionRight = n;
                                break;
                            }
                            case 2: {
                                KeyStore.writeKey("keyUp", n);
                                this.keyActionUp = n;
                                break;
                            }
                            case 3: {
                                KeyStore.writeKey("keyDown", n);
                                this.keyActionDown = n;
                                break;
                            }
                        }
                        this.bindingChanged = true;
                    }
                }
            }
            this.keyLock = 1;
        }
    }

    /**
     * Mirrors keyPressed. Outside key settings it clears the matching held flag and sets
     * releasePending, so paint calls clearKeyState. In key settings it unlocks keys and finishes a
     * binding change at once.
     */
    protected final void keyReleased(final int n) {
        if (this.state != 200) {
            if (this.state != 10) {
                if (n == this.keyCodeFire) {
                    this.race.fireHeld = false;
                }
                else if (n == this.keyCodeLeft || n == this.altKeyLeft) {
                    this.race.leftHeld = false;
                }
                else if (n == this.keyCodeRight || n == this.altKeyRight) {
                    this.race.rightHeld = false;
                }
                else if (n == this.keyCodeUp || n == this.altKeyUp) {
                    this.race.upHeld = false;
                }
                else if (n == this.keyCodeDown || n == this.altKeyDown) {
                    this.race.downHeld = false;
                }
                else if (n == -6) {
                    this.race.softKeyHeld = false;
                }
            }
            else if (n == this.keyActionLeft || n == this.altKeyLeft) {
                this.race.leftHeld = false;
            }
            else if (n == this.keyActionRight || n == this.altKeyRight) {
                this.race.rightHeld = false;
            }
            else if (n == this.keyActionUp || n == this.altKeyUp) {
                this.race.upHeld = false;
            }
            else if (n == this.keyActionDown || n == this.altKeyDown) {
                this.race.downHeld = false;
            }
            else if (n == -6) {
                this.race.softKeyHeld = false;
            }
            // Set for every release, matched or not, so keyLock is cleared on the next paint.
            this.race.releasePending = true;
            if (this.race.dropHeldKeys) {
                this.race.pressPending = false;
                this.race.releasePending = false;
                this.race.upHeld = false;
                this.race.downHeld = false;
                this.race.leftHeld = false;
                this.race.rightHeld = false;
                this.race.fireHeld = false;
                this.race.dropHeldKeys = false;
            }
        }
        else {
            // Same work as clearKeyState, done here because paint does not consume pending flags
            // in state 200.
            if (this.keyLock == 1) {
                this.keyLock = 0;
            }
            if (this.bindingChanged) {
                this.bindingStage = 0;
                this.menu.waitingForKey = false;
                this.loadKeyBindings();
                this.bindingChanged = false;
            }
        }
    }

    /**
     * The press flag is cleared first, so each press is handled once. keyLock then stays 1 until
     * clearKeyState runs after the release, so holding a key does not repeat menu moves. Only one
     * flag is acted on per call. In a race that is softKeyHeld (the -6 key) only; elsewhere the
     * order is right, left, up, down, fire.
     */
    private synchronized void handleKeyAction() {
        this.race.pressPending = false;
        // A key still locked from an earlier press is ignored. pressPending is already cleared
        // above, so the press is dropped rather than delayed.
        if (this.keyLock != 0) {
            return;
        }
        if (this.state == 10) {
            // Pausing marks the race paused, saves it when gameMode is 30, and opens the main
            // menu. startTime records the pause moment, which resuming from the menu uses.
            if (this.race.softKeyHeld) {
                this.menu.selectedIndex = 0;
                this.race.racePaused = true;
                if (this.race.gameMode == 30) {
                    // Saved as track#player@rank followed by the race state.
                    this.saveName = new StringBuffer().append("").append(this.race.raceNumber).append("#").append(this.playerName).append("@").append(this.race.playerRank).append(this.race.saveState()).toString();
                    System.out.println(new StringBuffer().append("48 temp1 = ").append(this.saveName).toString());
                    SaveGame.store(this.saveName);
                }
                // The key that paused must not act on the menu, so the next event clears all held
                // flags.
                this.race.dropHeldKeys = true;
                this.state = 2;
                this.race.startTime = System.currentTimeMillis();
            }
        }
        else if (this.race.rightHeld) {
            switch (this.state) {
                // Track selection cycles six entries and maps index k to race number 200 + k.
                // Pressing right on index 5 wraps to 0, which is race 200.
                case 36: {
                    this.menu.selectedIndex++;
                    if (this.menu.selectedIndex > 5) {
                        this.menu.selectedIndex = 0;
                    }
                    switch (this.menu.selectedIndex) {
                        case 0: {
                            this.race.raceNumber = 200;
                            break;
                        }
                        case 1: {
                            this.race.raceNumber = 201;
                            break;
                        }
                        case 2: {
                            this.race.raceNumber = 202;
                            break;
                        }
                        case 3: {
                            this.race.raceNumber = 203;
                            break;
                        }
                        case 4: {
                            this.race.raceNumber = 204;
                            break;
                        }
                        case 5: {
                            this.race.raceNumber = 205;
                            break;
                        }
                    }
                    break;
                }
                case 100: {
                    // On the name screen the direction keys go to InputField.
                    InputField.action("right");
                    break;
                }
            }
        }
        else if (this.race.leftHeld) {
            switch (this.state) {
                case 36: {
                    this.menu.selectedIndex--;
                    if (this.menu.selectedIndex < 0) {
                        this.menu.selectedIndex = 5;
                    }
                    switch (this.menu.selectedIndex) {
                        case 0: {
                            this.race.raceNumber = 200;
                            break;
                        }
                        case 1: {
                            this.race.raceNumber = 201;
                            break;
                        }
                        case 2: {
                            this.race.raceNumber = 202;
                            break;
                        }
                        case 3: {
                            this.race.raceNumber = 203;
                            break;
                        }
                        case 4: {
                            this.race.raceNumber = 204;
                            break;
                        }
                        case 5: {
                            this.race.raceNumber = 205;
                            break;
                        }
                    }
                    break;
                }
                case 100: {
                    InputField.action("left");
                    break;
                }
            }
        }
        else if (this.race.upHeld) {
            switch (this.state) {
                case 2: {
                    // The main menu has one more entry while a race can be resumed.
                    final int lastItem = !this.race.racePaused && (this.saveName == null || this.saveName.equals("")) ? 5 : 6;
                    // Moving up from the first entry wraps to the last one, 5 or 6 depending on
                    // the resume entry.
                    if (this.menu.selectedIndex > 0) {
                        --this.menu.selectedIndex;
                        break;
                    }
                    this.menu.selectedIndex = lastItem;
                    break;
                }
                case 3: {
                    // Help text scrolls by 8 pixels within -168 to 53. From 53, 28 presses down
                    // reach the floor: 27 give -163, and the 28th gives -171, which is clamped to
                    // -168.
                    this.menu.scrollY += 8;
                    if (this.menu.scrollY >= 53) {
                        this.menu.scrollY = 53;
                    }
                    break;
                }
                // Wrap-around list sizes per state: settings 5, difficulty 3, sound 2, language
                // langCount, mode menu 3, exit confirm 2.
                case 15: {
                    if (this.menu.selectedIndex > 0) {
                        --this.menu.selectedIndex;
                        break;
                    }
                    this.menu.selectedIndex = 4;
                    break;
                }
                case 16: {
                    if (this.menu.selectedIndex > 0) {
                        --this.menu.selectedIndex;
                        break;
                    }
                    this.menu.selectedIndex = 2;
                    break;
                }
                case 17: {
                    if (this.menu.selectedIndex > 0) {
                        --this.menu.selectedIndex;
                        break;
                    }
                    this.menu.selectedIndex = 1;
                    break;
                }
                case 19: {
                    if (this.menu.selectedIndex > 0) {
                        --this.menu.selectedIndex;
                        break;
                    }
                    this.menu.selectedIndex = this.menu.langCount - 1;
                    break;
                }
                case 31: {
                    if (this.menu.selectedIndex > 0) {
                        --this.menu.selectedIndex;
                        break;
                    }
                    this.menu.selectedIndex = 2;
                    break;
                }
                case 80: {
                    // Result lists scroll by 13 within 41 to 80, so 80, 67, 54, 41 are the only
                    // positions when starting from 80.
                    this.menu.listY += 13;
                    if (this.menu.listY >= 80) {
                        this.menu.listY = 80;
                    }
                    break;
                }
                case 85: {
                    this.menu.listY += 13;
                    if (this.menu.listY >= 80) {
                        this.menu.listY = 80;
                    }
                    break;
                }
                case 90: {
                    this.menu.listY += 13;
                    if (this.menu.listY >= 80) {
                        this.menu.listY = 80;
                    }
                    break;
                }
                case 100: {
                    InputField.action("up");
                    break;
                }
                case 700: {
                    if (this.menu.selectedIndex > 0) {
                        --this.menu.selectedIndex;
                        break;
                    }
                    this.menu.selectedIndex = 1;
                    break;
                }
            }
        }
        else if (this.race.downHeld) {
            switch (this.state) {
                case 2: {
                    final int lastItem = !this.race.racePaused && (this.saveName == null || this.saveName.equals("")) ? 5 : 6;
                    if (this.menu.selectedIndex < lastItem) {
                        ++this.menu.selectedIndex;
                        break;
                    }
                    this.menu.selectedIndex = 0;
                    break;
                }
                case 3: {
                    this.menu.scrollY -= 8;
                    if (this.menu.scrollY < -168) {
                        this.menu.scrollY = -168;
                    }
                    break;
                }
                case 15: {
                    if (this.menu.selectedIndex < 4) {
                        ++this.menu.selectedIndex;
                        break;
                    }
                    this.menu.selectedIndex = 0;
                    break;
                }
                case 16: {
                    if (this.menu.selectedIndex < 2) {
                        ++this.menu.selectedIndex;
                        break;
                    }
                    this.menu.selectedIndex = 0;
                    break;
                }
                case 17: {
                    if (this.menu.selectedIndex < 1) {
                        ++this.menu.selectedIndex;
                        break;
                    }
                    this.menu.selectedIndex = 0;
                    break;
                }
                case 19: {
                    if (this.menu.selectedIndex < this.menu.langCount - 1) {
                        ++this.menu.selectedIndex;
                        break;
                    }
                    this.menu.selectedIndex = 0;
                    break;
                }
                case 31: {
                    if (this.menu.selectedIndex < 2) {
                        ++this.menu.selectedIndex;
                        break;
                    }
                    this.menu.selectedIndex = 0;
                    break;
                }
                case 80: {
                    this.menu.listY -= 13;
                    if (this.menu.listY < 41) {
                        this.menu.listY = 41;
                    }
                    break;
                }
                case 85: {
                    this.menu.listY -= 13;
                    if (this.menu.listY < 41) {
                        this.menu.listY = 41;
                    }
                    break;
                }
                case 90: {
                    this.menu.listY -= 13;
                    if (this.menu.listY < 41) {
                        this.menu.listY = 41;
                    }
                    break;
                }
                case 100: {
                    InputField.action("down");
                    break;
                }
                case 700: {
                    if (this.menu.selectedIndex < 1) {
                        ++this.menu.selectedIndex;
                        break;
                    }
                    this.menu.selectedIndex = 0;
                    break;
                }
            }
        }
        else if (this.race.fireHeld) {
            // The label lets the sound menu leave the whole switch when its index is out of range.
            select:
            switch (this.state) {
                case 1: {
                    // Leaving the confirm screen reads any saved race, stops the music and drops
                    // the header image.
                    this.saveName = SaveGame.selectSaved();
                    this.state = 2;
                    SoundPlayer.stopMidi();
                    this.menu.headerImage = null;
                    break;
                }
                case 2: {
                    // Without a resume entry the six items map to mode menu, help, high scores,
                    // settings, about and exit confirm. With one, resume sits at index 1 and the
                    // rest shift down by one.
                    if (!this.race.racePaused && (this.saveName == null || this.saveName.equals(""))) {
                        switch (this.menu.selectedIndex) {
                            case 0: {
                                this.menu.selectedIndex = 0;
                                this.state = 31;
                                break;
                            }
                            case 1: {
                                this.menu.selectedIndex = 0;
                                this.state = 3;
                                break;
                            }
                            case 2: {
                                this.menu.selectedIndex = 0;
                                this.state = 5;
                                break;
                            }
                            case 3: {
                                this.menu.selectedIndex = 0;
                                this.state = 15;
                                break;
                            }
                            case 4: {
                                this.menu.selectedIndex = 0;
                                this.state = 4;
                                break;
                            }
                            case 5: {
                                this.menu.selectedIndex = 0;
                                this.state = 700;
                                break;
                            }
                        }
                        break;
                    }
                    switch (this.menu.selectedIndex) {
                        case 0: {
                            this.menu.selectedIndex = 0;
                            this.state = 31;
                            break;
                        }
                        case 1: {
                            // Resuming a paused race returns to state 10. The pause length is
                            // added to pauseTime only when countdownValue is at most 2.
                            if (this.race.racePaused) {
                                this.state = 10;
                                this.race.racePaused = false;
                                if (this.race.countdownValue <= 2) {
                                    this.race.endTime = System.currentTimeMillis();
                                    this.race.pauseTime += this.race.elapsedTime();
                                }
                                break;
                            }
                            try {
                                System.out.println(new StringBuffer().append(" getting game from rms ").append(this.saveName).toString());
                            }
                            catch (Exception ex) {
                                this.state = 150;
                                System.out.println(ex);
                            }
                            // A stored save is loaded, then the store is cleared, so a save can be
                            // resumed once. loadTrackStep is reset so track loading starts from
                            // its first step.
                            if (this.saveName != null && !this.saveName.equals("")) {
                                this.race.loadState(this.saveName);
                                System.gc();
                                this.saveName = "";
                                SaveGame.store(this.saveName);
                                this.loadTrackStep = 0;
                                break;
                            }
                            // No save and no paused race opens the save error screen, whose fire
                            // returns to the main menu.
                            this.state = 150;
                            break;
                        }
                        case 2: {
                            this.menu.selectedIndex = 0;
                            this.state = 3;
                            break;
                        }
                        case 3: {
                            this.menu.selectedIndex = 0;
                            this.state = 5;
                            break;
                        }
                        case 4: {
                            this.menu.selectedIndex = 0;
                            this.state = 15;
                            break;
                        }
                        case 5: {
                            this.menu.selectedIndex = 0;
                            this.state = 4;
                            break;
                        }
                        case 6: {
                            this.menu.selectedIndex = 0;
                            this.state = 700;
                            break;
                        }
                    }
                    break;
                }
                case 3: {
                    // Help and about drop their text and reset the scroll, so the next visit
                    // starts at the top.
                    this.menu.gameDesc = null;
                    this.menu.scrollY = 53;
                    this.state = 2;
                    break;
                }
                case 4: {
                    this.menu.aboutLines = null;
                    this.menu.scrollY = 53;
                    this.state = 2;
                    break;
                }
                case 5: {
                    this.state = 2;
                    InputField.nextState = 10;
                    InputField.nextKey = 103;
                    break;
                }
                case 6: {
                    this.state = 2;
                    break;
                }
                case 15: {
                    // Settings entries: 0 sound, 1 difficulty, 2 language, 3 key settings, 4 back
                    // to the main menu with the settings saved.
                    switch (this.menu.selectedIndex) {
                        case 0: {
                            this.menu.selectedIndex = 0;
                            this.state = 17;
                            break;
                        }
                        case 1: {
                            this.menu.selectedIndex = 0;
                            this.state = 16;
                            break;
                        }
                        case 2: {
                            this.menu.selectedIndex = 0;
                            this.state = 19;
                            break;
                        }
                        case 3: {
                            this.menu.selectedIndex = 0;
                            this.state = 200;
                            break;
                        }
                        case 4: {
                            this.menu.selectedIndex = 0;
                            this.state = 2;
                            if (this.race.racePaused) {
                                this.state = 2;
                            }
                            // Kept in the form RaceGame reads at start, "<difficulty>*On:On".
                            SettingsStore.saveSettings(new StringBuffer().append(this.race.difficulty).append(this.race.soundOn ? "*On:On" : "*Off:On").toString());
                            break;
                        }
                    }
                    break;
                }
                case 16: {
                    // Each of the three entries stores a different difficulty string.
                    // applyDifficulty is called after the choice, and difficulty opens settings
                    // again.
                    switch (this.menu.selectedIndex) {
                        case 0: {
                            this.race.difficulty = "简单";
                            break;
                        }
                        case 1: {
                            this.race.difficulty = "中等";
                            break;
                        }
                        case 2: {
                            this.race.difficulty = "困难";
                            break;
                        }
                    }
                    this.race.applyDifficulty();
                    this.menu.selectedIndex = 0;
                    this.state = 15;
                    break;
                }
                case 17: {
                    switch (this.menu.selectedIndex) {
                        case 0: {
                            this.race.soundOn = true;
                            break;
                        }
                        case 1: {
                            this.race.soundOn = false;
                            break;
                        }
                        // Any index other than 0 or 1 leaves the sound menu open unchanged.
                        default: {
                            break select;
                        }
                    }
                    this.menu.selectedIndex = 0;
                    this.state = 15;
                    break;
                }
                case 19: {
                    // Entries look like "name,code"; the code follows the comma.
                    final String s = this.menu.langNames[this.menu.selectedIndex];
                    // 44 is the comma character. "Name,ab" gives "ab"; with no comma indexOf
                    // returns -1 and the whole entry is used.
                    this.menu.langCode = s.substring(s.indexOf(44) + 1, s.length());
                    this.menu.loadTexts();
                    this.state = 15;
                    break;
                }
                case 31: {
                    // Entering the mode menu frees both logo images. Entry 0 opens track
                    // selection, entry 1 starts a mode 30 race and entry 2 returns to the main
                    // menu.
                    this.menu.dbLogoImage = null;
                    this.menu.logoImage = null;
                    switch (this.menu.selectedIndex) {
                        case 0: {
                            this.state = 36;
                            break;
                        }
                        case 1: {
                            this.loadKeyBindings();
                            // Mode 30 is the mode that is saved on pause and whose results go
                            // through states 85 and 90 before the next race.
                            this.race.startRace((byte) 30);
                            System.gc();
                            this.loadTrackStep = 0;
                            this.state = 75;
                            break;
                        }
                        case 2: {
                            this.state = 2;
                            this.menu.selectedIndex = 0;
                            break;
                        }
                    }
                    break;
                }
                case 34: {
                    this.state = 10;
                    break;
                }
                case 36: {
                    // Track selection only sets raceNumber on left or right, so index 0 forces
                    // race 200 in case none was pressed.
                    if (this.menu.selectedIndex == 0) {
                        this.race.raceNumber = 200;
                    }
                    this.loadKeyBindings();
                    // Mode 20 races finish with name input and then the state 80 results.
                    this.race.startRace((byte) 20);
                    System.gc();
                    this.loadTrackStep = 0;
                    this.state = 75;
                    break;
                }
                case 80: {
                    // Leaving the state 80 results resets the car name to "Player".
                    this.race.race.playerCar.name = "Player";
                    this.state = 2;
                    break;
                }
                case 85: {
                    // Only mode 30 moves from these results to state 90. In other modes fire does
                    // nothing here.
                    if (this.race.gameMode == 30) {
                        this.menu.listY = 80;
                        this.state = 90;
                    }
                    break;
                }
                case 90: {
                    // The score store is cleared first. In mode 30 a race number below 205 records
                    // the rank and reloads via restartRace. The final race, 205, records the rank
                    // and clears the saved race instead.
                    ScoreStore.clear();
                    this.state = 2;
                    this.menu.listY = 80;
                    if (this.race.gameMode == 30) {
                        if (this.race.raceNumber < 205) {
                            try {
                                ScoreStore.record(this.race.playerRank, this.playerName);
                                this.race.restartRace();
                                System.gc();
                                this.loadTrackStep = 0;
                                this.state = 75;
                                break;
                            }
                            catch (Exception ex2) {
                                System.out.println(new StringBuffer().append("reset error = ").append(ex2).toString());
                                ex2.printStackTrace();
                                break;
                            }
                        }
                        ScoreStore.record(this.race.playerRank, this.playerName);
                        this.saveName = "";
                        SaveGame.store(this.saveName);
                    }
                    break;
                }
                case 100: {
                    // Only a true result from InputField.action moves on, storing the typed text
                    // as the car name.
                    final boolean b = InputField.action("select");
                    try {
                        if (b) {
                            if (this.race.gameMode == 30) {
                                this.playerName = InputField.text;
                                this.race.race.playerCar.name = InputField.text;
                                this.menu.listY = 80;
                                this.state = 85;
                                break;
                            }
                            if (this.race.gameMode == 20) {
                                this.race.race.playerCar.name = InputField.text;
                                this.menu.listY = 80;
                                this.state = 80;
                            }
                        }
                        break;
                    }
                    catch (Exception ex3) {
                        System.out.println(new StringBuffer().append("fiund ").append(ex3).toString());
                        ex3.printStackTrace();
                        break;
                    }
                }
                // Both error states return to the first main menu entry.
                case 150:
                case 151: {
                    this.state = 2;
                    this.menu.selectedIndex = 0;
                    break;
                }
                case 700: {
                    // Entry 0 asks the Rally object to exit. Any other entry returns to the main
                    // menu.
                    switch (this.menu.selectedIndex) {
                        case 0: {
                            this.midlet.exitApp();
                            break;
                        }
                    }
                    this.menu.selectedIndex = 0;
                    this.state = 2;
                    break;
                }
                default: {
                    break;
                }
            }
        }
        // Locks keys until clearKeyState runs after the release, whatever the branch above did.
        this.keyLock = 1;
    }

    /**
     * True when any of KeyStore.slots[1] to slots[5] is 0. Slot 0 is not checked.
     */
    private static boolean hasFreeKeySlot() {
        int n = 1;
        while (n < 6) {
            if (KeyStore.slots[n] == 0) {
                return true;
            }
            ++n;
        }
        return false;
    }

    /**
     * Runs from paint after a release outside key settings. It unlocks keys and, after a binding
     * change, resets the settings stage and reloads the bindings.
     */
    private void clearKeyState() {
        this.race.releasePending = false;
        if (this.keyLock == 1) {
            this.keyLock = 0;
        }
        if (this.bindingChanged) {
            this.bindingStage = 0;
            this.menu.waitingForKey = false;
            this.loadKeyBindings();
            this.bindingChanged = false;
        }
    }

    /**
     * Called when the canvas stops being shown. A running race is paused, flags are set to drop
     * held keys, and the main menu is shown, as the -6 key does in handleKeyAction; in mode 30 the
     * race is also saved. Other states are left unchanged.
     */
    public final void hideNotify() {
        try {
            if (this.state == 10) {
                this.race.racePaused = true;
                this.race.dropHeldKeys = true;
                this.state = 2;
                this.race.startTime = System.currentTimeMillis();
                if (this.race.gameMode == 30) {
                    // Same save format as a manual pause: race number, '#', player name, '@',
                    // rank, then the race state.
                    final String s = new StringBuffer().append("").append(this.race.raceNumber).append("#").append(this.playerName).append("@").append(this.race.playerRank).append(this.race.saveState()).toString();
                    System.out.println(new StringBuffer().append("hide notify = ").append(s).toString());
                    SaveGame.store(s);
                }
            }
        }
        catch (Exception ex) {
            System.out.println(new StringBuffer().append("hideNotify").append(ex).toString());
        }
    }
}
