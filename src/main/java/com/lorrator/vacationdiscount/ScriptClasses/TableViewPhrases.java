package com.lorrator.vacationdiscount.ScriptClasses;

import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.alexandrius.accordionswipelayout.library.SwipeLayout;
import com.lorrator.vacationdiscount.PhraseAdapter;
import com.lorrator.vacationdiscount.TableViewWithOnClick;
import com.lorrator.vacationdiscount.logic.Progress;
import com.lorrator.vacationdiscount.logic.Sound;
import com.lorrator.vacationdiscount.logic.Utils;

import java.util.ArrayList;

public class TableViewPhrases {

    public static TableViewPhrases shared;

    public TableViewWithOnClick tableView;
    public ArrayList<Phrase> phrases = new ArrayList<>();
    PhraseAdapter adapter;
    int buttonsCount;
    public boolean autoScroll;
    boolean lastPhraseWasRead;
    public boolean isEditing;

    public interface ShowTypingListener {
        void onChangeVisibility(boolean show);
    }
    public static ShowTypingListener showTypingListener;

    public TableViewPhrases(TableViewWithOnClick tableView) {
        this.tableView = tableView;

        adapter = new PhraseAdapter(phrases);
        reset(false);

        SimpleItemAnimator animator = new DefaultItemAnimator();
        // Change animations are off, so the notifyItemChanged for a rounded bubble redraws that
        // row in place instead of cross-fading it.
        animator.setSupportsChangeAnimations(false);

        LinearLayoutManager layoutManager = new LinearLayoutManager(tableView.getContext());
        tableView.setLayoutManager(layoutManager);

        tableView.setAdapter(adapter);
        tableView.setItemAnimator(animator);

        tableView.onClickListener = new TableViewWithOnClick.OnClickListener() {
            @Override
            public void onClick() {
                // Only table taps are filtered for double clicks; the swipe click goes straight to
                // nextActionNow.
                if (Utils.isDoubleClick()) return;
                nextActionNow();
            }
        };

        PhraseAdapter.swipeClickListener = new PhraseAdapter.SwipeClickListener() {
            @Override
            public void onClick() {
                nextActionNow();
            }
        };

        // Clears first so building again on the same view does not leave an earlier scroll
        // listener attached.
        tableView.clearOnScrollListeners();
        tableView.addOnScrollListener(new RecyclerView.OnScrollListener(){
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView,dx,dy);
                // autoScroll holds only while the last row is visible. After the user scrolls up,
                // new rows stop pulling the list down and taps no longer advance.
                autoScroll = (layoutManager.findLastVisibleItemPosition() >= phrases.size()-1);
            }
        });
    }

    // MARK: - Utils

    public int count() {
        return this.phrases.size();
    }

    public Phrase last() {
        if (count() == 0) return null;
        return this.phrases.get(count()-1);
    }

    public void reset(boolean reloadData) {
        phrases.clear();
        buttonsCount = 0;
        autoScroll = true;
        lastPhraseWasRead = false;
        isEditing = false;
        if (reloadData) adapter.notifyDataSetChanged();
    }

    // MARK: - Add rows

    void addPhrase(Phrase phrase) {
        if (phrase instanceof Button) buttonsCount++;

        // Of two consecutive character phrases the earlier one is marked round; the newest always
        // starts unrounded.
        phrase.isRoundBubble = false;
        phrases.add(phrase);
        lastPhraseWasRead = false;
        if (isRoundBubble()) {
            phrases.get(count()-2).isRoundBubble = true;
        }
        insertRow();

        // Saved even while loading, when insertRow skips the adapter notifications.
        Progress.saveIndexesLastPhrase(phrase.block.index, phrase.point.index, phrase.phraseIndex);
    }

    boolean isRoundBubble() {
        return (count() >= 2 &&
                phrases.get(count()-2).phraseType == Phrase.PhraseType.character &&
                phrases.get(count()-1).phraseType == Phrase.PhraseType.character);
    }

    // MARK: - Buttons

    void buttonPressed(Button button) {
        // The buttons are expected to be the last buttonsCount rows. They are replaced by one
        // player row with the pressed button's text and phraseIndex.
        phrases.subList(count()-buttonsCount, count()).clear();

        Phrase magic = new Phrase(button.phrase, button.block, button.point, Phrase.PhraseType.player, button.phraseIndex);
        phrases.add(magic);
        lastPhraseWasRead = false;

        updateRows();

        // Reset only after updateRows, which uses the count for the removed range.
        buttonsCount = 0;
    }

    // MARK: - Table view

    void insertRow() {
        if (Progress.shared.isLoading) return;

        if (isRoundBubble()) adapter.notifyItemChanged(count()-2);
        adapter.notifyItemInserted(count()-1);
        scheduleScrollTableToBottom(false);
        Utils.dismissProgressDialog();
    }

    void updateRows() {
        if (Progress.shared.isLoading) return;

        // Example: rows 0-1 plus three buttons at 2-4. After the replacement count() is 3, so
        // three rows are removed at 2 and one is inserted at 2.
        adapter.notifyItemRangeRemoved(count()-1, buttonsCount);
        adapter.notifyItemInserted(count()-1);
        scheduleScrollTableToBottom(false);
        Utils.dismissProgressDialog();
    }

    public void updateTableView() {
        tableView.getAdapter().notifyDataSetChanged();
        scheduleScrollTableToBottom(true);
        Utils.dismissProgressDialog();
    }

    void scheduleScrollTableToBottom(boolean silent) {

        // Buttons positioned up or center return early, so sound, typing indicator and scrolling
        // happen only for a down or normal button.
        if (last() instanceof Button) {
            Button button = (Button)last();
            if (button.buttonPosition == Button.Position.up || button.buttonPosition == Button.Position.center) return;
        }

        if (!silent) playSoundForPhrase(last());

        if (showTypingListener != null) {
            // The typing indicator shows only after character or player phrases.
            boolean show = (last() != null && (last().phraseType == Phrase.PhraseType.character || last().phraseType == Phrase.PhraseType.player));
            showTypingListener.onChangeVisibility(show);
        }

        scrollTableToBottom();
    }

    public void scrollTableToBottom() {
        if (!autoScroll || count() == 0) return;
        tableView.scrollToPosition(this.count());
    }

    void playSoundForPhrase(Phrase phrase) {
        if (phrase.phraseType == Phrase.PhraseType.character) {
            Sound.playHeroMessageSound();
        } else if (phrase.phraseType == Phrase.PhraseType.writer || phrase.phraseType == Phrase.PhraseType.end) {
            Sound.playHeroMessageSound();
        } else if (phrase.phraseType == Phrase.PhraseType.player) {
            Sound.playPlayerMessageSound();
        } else if (phrase.phraseType == Phrase.PhraseType.button || phrase.phraseType == Phrase.PhraseType.newGameButtons || phrase.phraseType == Phrase.PhraseType.unlockFullGame) {
            Sound.playShowButtonsSound();
        }
    }

    // MARK: - Editing

    public void setEditing(boolean editing) {
        isEditing = editing;
    }

    private void nextActionNow() {
        // A tap first closes any open swipe rows. Only a tap with none open, while the list is at
        // its bottom, starts the next action at once.
        if (collapseAllSwipes()) return;
        if (autoScroll) Action.startTimerActionNow();
    }

    private boolean collapseAllSwipes() {
        boolean wasCollapsed = false;
        int childCount = tableView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = tableView.getChildAt(i);
            if (child instanceof SwipeLayout) {
                SwipeLayout swipeView = (SwipeLayout)child;
                View swipeableView = swipeView.getSwipeableView();

                float currentTranslationX = ViewCompat.getTranslationX(swipeableView);
                // A nonzero translation means the row is swiped open; only rows currently attached
                // as children are checked.
                if (currentTranslationX != 0) {
                    // 2 is the collapsed item state
                    swipeView.setItemState(2, true);
                    wasCollapsed = true;
                }
            }
        }
        return wasCollapsed;
    }

}
