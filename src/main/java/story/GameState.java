/*
 * Loads the whole raw script as the root StoryNode and splits it into one BlockNode per block
 * header. It keeps item counters, the current block index and the history of visited blocks.
 * Navigation picks a block and a point, records the point in the saved progress and schedules the
 * point. The static controllers clear the list, change the saved progress and then build a new
 * instance, which resume starts playing. They need Engine.instance to exist.
 */
package story;

import com.lorrator.vacationdiscount.R;
import com.lorrator.vacationdiscount.logic.GameApp;

import app.game.PlayStats;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GameState extends StoryNode {

    static boolean autoPlay;
    public static GameState instance;

    /**
     * Matches a header line such as ":: block 3 Beach"; blockNameRegex covers it up to the number,
     * so splitting the header on it leaves the name.
     */
    String blockRegex = "\\s*::\\s*block\\s*\\d+\\s*.+";
    String blockNameRegex = "\\s*::\\s*block\\s*\\d+\\s*";
    Map<String, Integer> items;
    public ArrayList<Integer> episodeIndices;

    int pendingBlock;
    int pendingPoint;

    // MARK: - Init

    public GameState() {
        super(loadFile());

        this.type = NodeType.script;
        this.items = new HashMap<String, Integer>();
        this.pendingBlock = -1;
        this.pendingPoint = -1;
        // History of visited block indexes, starting with block 0; openBlock appends to it.
        this.episodeIndices = new ArrayList<Integer>() {{ add(0); }};
        autoPlay = false;

        init();
    }

    static String loadFile() {
        InputStream inputStream = GameApp.context.getResources().openRawResource(R.raw.script);
        // The "\A" delimiter makes the whole stream a single token.
        return new Scanner(inputStream, "UTF-8").useDelimiter("\\A").next();
    }

    // MARK: - Deserialization

    @Override
    void build() {
        // fragments[0] is the text before the first header and is skipped. For "intro :: block 0 A
        // ... :: block 1 B ..." there are three fragments and two names, giving blocks 0 "A" and 1
        // "B".
        String[] fragments = text.split(blockRegex);

        ArrayList<String> names = new ArrayList<>();
        Matcher matcher = Pattern.compile(blockRegex).matcher(text);
        while (matcher.find()) {
            names.add(matcher.group());
        }

        for (int i = 1; i < fragments.length; i++) {
            String fragment = fragments[i].trim();
            // Splitting the header leaves an empty string at index 0 and the rest of the header
            // line at index 1.
            String blockName = names.get(i-1).split(blockNameRegex)[1].trim();

            BlockNode block = new BlockNode(fragment, i-1, blockName);
            children.add(block);
        }
    }

    // MARK: - Actions

    @Override
    boolean advance() {
        // next() is the current BlockNode and its next() the current PointNode, which schedules
        // its own step.
        next().next().scheduleNext();
        return true;
    }

    // MARK: - Items

    int getItem(String name) {
        // Names are lowercased, so "Key" and "key" share one counter. An unknown item is stored as
        // 0 on first read. The counters are always those of the current instance.
        String key = name.toLowerCase();
        if (!instance.items.containsKey(key)) {
            instance.items.put(key, 0);
        }
        return instance.items.get(key);
    }

    void setItem(String name, int value) {
        String key = name.toLowerCase();
        instance.items.put(key, value);
    }

    // MARK: - Navigation

    void openBlock(int blockIndex) {
        this.pendingBlock = -1;
        int oldBlockIndex = index;
        // Every opened block is appended to the history, repeats included.
        episodeIndices.add(blockIndex);
        index = blockIndex;
        // A new block always starts at point 0; the old block index only feeds the error log.
        goToPoint(0, oldBlockIndex);
    }

    void goToPoint(int pointIndex, int oldBlockIndex) {
        pendingPoint = -1;
        // The point is recorded in the progress before it is checked. An invalid target is only
        // logged, and no action runs.
        app.game.GameState.addPoint(index, pointIndex);
        BlockNode block = (BlockNode)next();
        int oldPointIndex = block.index;
        block.index = pointIndex;
        PointNode point = (PointNode)block.next();
        if (point != null) {
            point.index = 0;
            advance();
        } else {
            PlayStats.logGoToPointError("Б" + oldBlockIndex + "П" + oldPointIndex + " > Б" + index + "П" + pointIndex);
        }
    }

    // MARK: - Controllers

    public static void suspend() {
        autoPlay = false;
        if (instance != null) instance.cancelPending();
    }

    public static void resume() {
        // Calling this again while already playing does nothing, so advance does not run twice.
        if (autoPlay) return;

        autoPlay = true;
        instance.advance();
    }

    public static void reset() {
        // Each kind of restart counts its own statistic and saves the statistics before the story
        // changes.
        PlayStats.newGameReturns++;
        PlayStats.saveStats();

        // The table is cleared and the old script's timer stopped before the progress changes and
        // a new GameState replaces instance.
        clear();
        app.game.GameState.reset();
        instance = new GameState();
        resume();
    }

    public static void chooseEpisode(int block) {
        PlayStats.episodeReturns++;
        PlayStats.saveStats();

        clear();
        // The saved progress moves to the start of the chosen block before the new script is built
        // from it.
        app.game.GameState.startBlock(block);
        instance = new GameState();
        resume();
    }

    public static void restorePosition(int block, int point, int phrase) {
        PlayStats.replyReturns++;
        PlayStats.saveStats();

        clear();
        app.game.GameState.setPosition(block, point, phrase, false);
        instance = new GameState();
        resume();
    }

    public static void clear() {
        GameState.suspend();
        Engine.instance.reset(true);
    }

}
