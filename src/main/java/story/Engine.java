/*
 * Keeps the rows shown in the story list in phrases and tells the adapter about each change.
 * showPhrase appends a row, and showButton replaces the trailing button rows with the player's
 * reply; both save the position and scroll to the bottom. A tap on the list, after the double-tap
 * guard, and the adapter's action callback both reach nextActionNow. That call first collapses any
 * expanded swipe row, and otherwise runs the pending story step only while autoScroll is true.
 * Adapter notifications are skipped while app.game.GameState.instance.updating is set.
 */
package story;

import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.alexandrius.accordionswipelayout.library.SwipeLayout;
import com.lorrator.vacationdiscount.TableViewWithOnClick;
import com.lorrator.vacationdiscount.logic.GameApp;

import app.game.SoundManager;
import ui.GameListAdapter;

import java.util.ArrayList;

public class Engine {

    public static Engine instance;

    public TableViewWithOnClick list;
    public ArrayList<PhraseNode> phrases = new ArrayList<>();
    GameListAdapter adapter;
    /**
     * Number of ButtonNode rows at the end of phrases since the last showButton; showButton
     * removes exactly that many rows.
     */
    int buttonsCount;
    public boolean autoScroll;
    boolean skipping;
    public boolean buttonsVisible;

    public interface TypingListener {
        void onTypingChanged(boolean show);
    }
    public static TypingListener typingListener;

    public Engine(TableViewWithOnClick tableView) {
        this.list = tableView;

        adapter = new GameListAdapter(phrases);
        // The adapter is not attached to the list yet, so there is nothing to notify.
        reset(false);

        SimpleItemAnimator animator = new DefaultItemAnimator();
        // Rows marked round are redrawn with notifyItemChanged, and with change animations off
        // they update in place.
        animator.setSupportsChangeAnimations(false);

        LinearLayoutManager layoutManager = new LinearLayoutManager(tableView.getContext());
        tableView.setLayoutManager(layoutManager);

        tableView.setAdapter(adapter);
        tableView.setItemAnimator(animator);

        tableView.onClickListener = new TableViewWithOnClick.OnClickListener() {
            @Override
            public void onClick() {
                if (GameApp.isInputLocked()) return;
                nextActionNow();
            }
        };

        GameListAdapter.nextActionCallback = new GameListAdapter.ActionCallback() {
            @Override
            public void onAction() {
                nextActionNow();
            }
        };

        // Dropping earlier listeners leaves only this Engine's listener to update autoScroll when
        // a new Engine takes over the same list.
        tableView.clearOnScrollListeners();
        tableView.addOnScrollListener(new RecyclerView.OnScrollListener(){
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView,dx,dy);
                // With 10 rows, autoScroll stays true while row 9 is visible; if the reader
                // scrolls up so that row 6 is the last visible, it turns false. Taps then no
                // longer advance the story and scrollTableToBottom does nothing.
                autoScroll = (layoutManager.findLastVisibleItemPosition() >= phrases.size()-1);
            }
        });
    }

    // MARK: - Utils

    public int phraseCount() {
        return this.phrases.size();
    }

    public PhraseNode currentNode() {
        // Null on an empty list; callers of currentNode that read its kind check for this first.
        if (phraseCount() == 0) return null;
        return this.phrases.get(phraseCount()-1);
    }

    public void reset(boolean reloadData) {
        phrases.clear();
        buttonsCount = 0;
        autoScroll = true;
        skipping = false;
        buttonsVisible = false;
        if (reloadData) adapter.notifyDataSetChanged();
    }

    // MARK: - Add rows

    void showPhrase(PhraseNode phrase) {
        if (phrase instanceof ButtonNode) buttonsCount++;

        // When two character rows meet, the earlier one is marked round and the new one starts
        // unmarked, so only the last row of a run stays unmarked.
        phrase.isRoundBubble = false;
        phrases.add(phrase);
        skipping = false;
        if (isRoundBubble()) {
            phrases.get(phraseCount()-2).isRoundBubble = true;
        }
        insertRow();

        // The progress records block, point and phrase index after every row, buttons included.
        app.game.GameState.updatePosition(phrase.block.number, phrase.point.number, phrase.phraseIndex);
    }

    boolean isRoundBubble() {
        return (phraseCount() >= 2 &&
                phrases.get(phraseCount()-2).kind == PhraseNode.PhraseKind.character &&
                phrases.get(phraseCount()-1).kind == PhraseNode.PhraseKind.character);
    }

    // MARK: - Buttons

    void showButton(ButtonNode button) {
        // Removes the trailing buttonsCount rows (none when it is 0) before the reply is added;
        // buttonsCount must not exceed phraseCount().
        phrases.subList(phraseCount()-buttonsCount, phraseCount()).clear();

        PhraseNode reply = new PhraseNode(button.caption, button.block, button.point, PhraseNode.PhraseKind.player, button.phraseIndex);
        phrases.add(reply);
        skipping = false;

        updateRows();

        // Reset only after updateRows, which needs the old count to notify the removal.
        buttonsCount = 0;
    }

    // MARK: - Table view

    void insertRow() {
        if (app.game.GameState.instance.updating) return;

        // The previous row just turned round, so it is redrawn as well as the new one inserted.
        if (isRoundBubble()) adapter.notifyItemChanged(phraseCount()-2);
        adapter.notifyItemInserted(phraseCount()-1);
        scheduleScrollTableToBottom(false);
        // A shown row means the restart has finished, so the progress dialog from prepareExit
        // closes here.
        GameApp.dismissProgressDialog();
    }

    void updateRows() {
        if (app.game.GameState.instance.updating) return;

        // Example: rows 0-1 plus three buttons at 2-4. After the replacement phraseCount() is 3,
        // so three rows are removed at 2 and one is inserted at 2.
        adapter.notifyItemRangeRemoved(phraseCount()-1, buttonsCount);
        adapter.notifyItemInserted(phraseCount()-1);
        scheduleScrollTableToBottom(false);
        GameApp.dismissProgressDialog();
    }

    public void refresh() {
        list.getAdapter().notifyDataSetChanged();
        // Silent: rows redrawn after a reload play no sound.
        scheduleScrollTableToBottom(true);
        GameApp.dismissProgressDialog();
    }

    void scheduleScrollTableToBottom(boolean silent) {

        // The last row is a button placed up or in the center, so no sound, typing change or
        // scroll happens for it.
        if (currentNode() instanceof ButtonNode) {
            ButtonNode button = (ButtonNode)currentNode();
            if (button.position == ButtonNode.ButtonPosition.up || button.position == ButtonNode.ButtonPosition.center) return;
        }

        if (!silent) playSoundForPhrase(currentNode());

        if (typingListener != null) {
            // The typing indicator shows only while the last row is a character or player line.
            boolean show = (currentNode() != null && (currentNode().kind == PhraseNode.PhraseKind.character || currentNode().kind == PhraseNode.PhraseKind.player));
            typingListener.onTypingChanged(show);
        }

        scrollTableToBottom();
    }

    public void scrollTableToBottom() {
        if (!autoScroll || phraseCount() == 0) return;
        list.scrollToPosition(this.phraseCount());
    }

    void playSoundForPhrase(PhraseNode phrase) {
        // Writer and end rows use the same sound as character rows; any kind not listed here plays
        // nothing.
        if (phrase.kind == PhraseNode.PhraseKind.character) {
            SoundManager.playHeroMessage();
        } else if (phrase.kind == PhraseNode.PhraseKind.writer || phrase.kind == PhraseNode.PhraseKind.end) {
            SoundManager.playHeroMessage();
        } else if (phrase.kind == PhraseNode.PhraseKind.player) {
            SoundManager.playPlayerMessage();
        } else if (phrase.kind == PhraseNode.PhraseKind.button || phrase.kind == PhraseNode.PhraseKind.newGameButtons || phrase.kind == PhraseNode.PhraseKind.unlockFullGame) {
            SoundManager.playShowButtons();
        }
    }

    // MARK: - Editing

    public void showButtons(boolean visible) {
        buttonsVisible = visible;
    }

    private void nextActionNow() {
        // A tap that closes an open swipe row only closes it and does not advance the story.
        if (collapseAllSwipes()) return;
        if (autoScroll) StoryNode.runPending();
    }

    private boolean collapseAllSwipes() {
        boolean wasCollapsed = false;
        int childCount = list.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = list.getChildAt(i);
            if (child instanceof SwipeLayout) {
                SwipeLayout swipeView = (SwipeLayout)child;
                // Only rows currently attached as children are checked.
                if (swipeView.isExpanded()) {
                    swipeView.setItemState(SwipeLayout.ITEM_STATE_COLLAPSED, true);
                    wasCollapsed = true;
                }
            }
        }
        return wasCollapsed;
    }

}
