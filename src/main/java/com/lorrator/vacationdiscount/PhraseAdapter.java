/*
 * Drives the chat-style story screen by turning a list of Phrase objects into rows. The rows are
 * character bubbles, swipeable player replies, choice buttons, writer and end text, end-of-game
 * panels and a demo-unlock panel. One extra typing-indicator footer always follows the last
 * phrase. getItemViewType maps each phrase type to a row constant, and onCreateViewHolder inflates
 * that layout and caches its views. onBindViewHolder fills the views, handing panel setup to the
 * init helpers and player-row gestures to addSwipeListeners. The constructor keeps the caller's
 * list itself, so the caller's later edits appear once the adapter is notified.
 */
package com.lorrator.vacationdiscount;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.alexandrius.accordionswipelayout.library.SwipeLayout;
import com.lorrator.vacationdiscount.ScriptClasses.Phrase;
import com.lorrator.vacationdiscount.ScriptClasses.Script;
import com.lorrator.vacationdiscount.ScriptClasses.TableViewPhrases;
import com.lorrator.vacationdiscount.logic.Dialogs;
import com.lorrator.vacationdiscount.logic.Progress;
import com.lorrator.vacationdiscount.logic.Sound;
import com.lorrator.vacationdiscount.logic.Store;
import com.lorrator.vacationdiscount.logic.Utils;

import java.util.ArrayList;
import java.util.Random;

public class PhraseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnTouchListener {

    /**
     * Row constants returned by getItemViewType and switched on when creating and binding holders;
     * the values must stay distinct.
     */
    private static final int ROW_TYPE_CHARACTER = 0;
    private static final int ROW_TYPE_PLAYER = 1;
    private static final int ROW_TYPE_BUTTON = 2;
    private static final int ROW_TYPE_WRITER = 3;
    private static final int ROW_TYPE_END = 4;
    private static final int ROW_TYPE_NEW_GAME_BUTTONS = 5;
    private static final int ROW_TYPE_FOOTER = 6;
    private static final int ROW_TYPE_UNLOCK_FULL_GAME = 7;
    /**
     * Positions 0 to size-1 are phrases, and position size is the footer.
     */
    private ArrayList<Phrase> phrases;

    /**
     * Shades a pressed button by multiplying its background with grey on ACTION_DOWN, then clears
     * it on ACTION_UP or ACTION_CANCEL. Without the CANCEL case, a press that slides off or is
     * taken by scrolling would stay tinted. Returning false leaves the event unconsumed, so the
     * button's click listener still fires.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                v.getBackground().setColorFilter(Color.parseColor("#B3B3B3"), PorterDuff.Mode.MULTIPLY);
                v.invalidate();
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                v.getBackground().clearColorFilter();
                v.invalidate();
                break;
            }
        }
        return false;
    }

    /**
     * One holder class serves every non-footer row, and each row type fills only the fields its
     * layout has. The others stay null and must not be read for that type.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        private TextView textView;
        private TextView textViewRound;
        private Button button;
        private SwipeLayout swipeLayout;
        private Button buttonCongratulations;
        private Button buttonNewGame;
        private Button buttonChooseEpisode;
        private Button buttonChangeReply;
        private Button buttonUnlockFullGame;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    /**
     * Holder for the typing-indicator row: one view shows the animation, and the other takes its
     * place while the animation is hidden.
     */
    class Footer extends RecyclerView.ViewHolder {

        private ImageView typingImageView;
        private View typingImageViewEmpty;

        public Footer(@NonNull View itemView) {
            super(itemView);
        }
    }

    public PhraseAdapter(ArrayList<Phrase> lst) {
        phrases = lst;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ViewHolder holder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case ROW_TYPE_CHARACTER:
                holder = new ViewHolder(inflater.inflate(R.layout.character_list_item, parent, false));
                holder.textView = holder.itemView.findViewById(R.id.textView);
                // Bubbles are capped at 80% of the screen width, e.g. 864 px on a 1080 px wide
                // screen.
                holder.textView.setMaxWidth((int)(Utils.getScreenSizePx().x * 0.8));
                holder.textViewRound = holder.itemView.findViewById(R.id.textViewRound);
                holder.textViewRound.setMaxWidth((int)(Utils.getScreenSizePx().x * 0.8));
                break;

            case ROW_TYPE_PLAYER:
                holder = new ViewHolder(inflater.inflate(R.layout.player_list_item_swipe, parent, false));
                holder.textView = holder.itemView.findViewById(R.id.textView);
                holder.textView.setMaxWidth((int)(Utils.getScreenSizePx().x * 0.8));
                holder.swipeLayout = holder.itemView.findViewById(R.id.swipeLayout);
                holder.button = holder.itemView.findViewById(R.id.rewindButton);
                holder.button.setOnTouchListener(this);
                break;

            case ROW_TYPE_BUTTON:
                holder = new ViewHolder(inflater.inflate(R.layout.button_list_item, parent, false));
                holder.button = holder.itemView.findViewById(R.id.button);
                holder.button.setOnTouchListener(this);
                break;

            case ROW_TYPE_WRITER:
            // Writer and end rows share one layout; only writer rows get an alignment when bound.
            case ROW_TYPE_END:
                holder = new ViewHolder(inflater.inflate(R.layout.writer_end_list_item, parent, false));
                holder.textView = holder.itemView.findViewById(R.id.textView);
                break;

            case ROW_TYPE_NEW_GAME_BUTTONS:
                holder = new ViewHolder(inflater.inflate(R.layout.newgame_buttons_list_item, parent, false));
                holder.buttonCongratulations = holder.itemView.findViewById(R.id.buttonCongratulations);
                holder.buttonNewGame = holder.itemView.findViewById(R.id.buttonNewGame);
                holder.buttonChooseEpisode = holder.itemView.findViewById(R.id.buttonChooseEpisode);
                holder.buttonChangeReply = holder.itemView.findViewById(R.id.buttonChangeReply);
                holder.buttonNewGame.setOnTouchListener(this);
                holder.buttonChooseEpisode.setOnTouchListener(this);
                holder.buttonChangeReply.setOnTouchListener(this);
                break;

            case ROW_TYPE_FOOTER:
                Footer footer = new Footer(inflater.inflate(R.layout.footer, parent, false));

                footer.typingImageView = footer.itemView.findViewById(R.id.typing);
                footer.typingImageViewEmpty = footer.itemView.findViewById(R.id.typingEmpty);
                // Exposes the footer through a static listener so other code can show or hide the
                // typing animation. Each newly created footer replaces the previous listener, so
                // only the latest footer responds.
                TableViewPhrases.showTypingListener = new TableViewPhrases.ShowTypingListener() {
                    @Override
                    public void onChangeVisibility(boolean isVisible) {
                        footer.typingImageView.setVisibility(isVisible ? View.VISIBLE: View.GONE);
                        footer.typingImageViewEmpty.setVisibility(isVisible ? View.GONE: View.VISIBLE);
                    }
                };
                // Returns at once because a Footer is not a ViewHolder and cannot go in the holder
                // variable.
                return footer;

            case ROW_TYPE_UNLOCK_FULL_GAME:
                holder = new ViewHolder(inflater.inflate(R.layout.unlock_full_game, parent, false));
                holder.buttonCongratulations = holder.itemView.findViewById(R.id.buttonTitle);
                holder.buttonUnlockFullGame = holder.itemView.findViewById(R.id.buttonUnlockFullGame);
                holder.buttonUnlockFullGame.setOnTouchListener(this);
                break;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Footer rows are told apart by holder class, so the phrase lookup below never reads
        // position size.
        if(holder instanceof  Footer) {
            Footer footer = (Footer) holder;
            // Sets and starts the animation on every bind, so the indicator plays again when its
            // holder is reused.
            footer.typingImageView.setImageResource(R.drawable.typing_animation);
            AnimationDrawable frameAnimation = (AnimationDrawable) footer.typingImageView.getDrawable();
            frameAnimation.start();
        } else {
            Phrase  phrase = phrases.get(position);
            ViewHolder rHolder = (ViewHolder)holder;
            switch (getItemViewType(position)) {
                case ROW_TYPE_CHARACTER:
                    // Round and regular bubbles share one layout, and exactly one is shown. Both
                    // visibilities are set each time because a reused holder keeps its last state.
                    if (phrase.isRoundBubble) {
                        rHolder.textViewRound.setText(phrase.text);
                        rHolder.textViewRound.setVisibility(View.VISIBLE);
                        rHolder.textView.setVisibility(View.GONE);
                    } else {
                        rHolder.textView.setText(phrase.text);
                        rHolder.textView.setVisibility(View.VISIBLE);
                        rHolder.textViewRound.setVisibility(View.GONE);
                    }
                    break;
                case ROW_TYPE_PLAYER:
                    rHolder.textView.setText(phrase.text);
                    final Phrase localPhrase = phrase;
                    addSwipeListeners(rHolder, localPhrase);
                    // The rewind button is shown only while TableViewPhrases.shared.isEditing is
                    // set; the swipe layout is tagged with the row's position.
                    rHolder.button.setVisibility(TableViewPhrases.shared.isEditing ? View.VISIBLE : View.GONE);
                    rHolder.swipeLayout.setTag(position);
                    break;
                case ROW_TYPE_WRITER:
                    rHolder.textView.setGravity(phrase.align == Phrase.Align.left ? Gravity.LEFT : Gravity.RIGHT);
                    // writer rows also take the text below
                case ROW_TYPE_END:
                    rHolder.textView.setText(phrase.text);
                    break;
                case ROW_TYPE_BUTTON:
                    // A button-type phrase is cast to the script Button, which supplies the title,
                    // the stack position and buttonPressed.
                    final com.lorrator.vacationdiscount.ScriptClasses.Button button = (com.lorrator.vacationdiscount.ScriptClasses.Button)phrase;
                    rHolder.button.setText(button.title);
                    rHolder.button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (Utils.isDoubleClick()) return;
                            button.buttonPressed();
                        }
                    });
                    // Picks the background by the button's stack position: normal gets the plain
                    // shape, while up, center and down get their matching shapes.
                    switch (button.buttonPosition) {
                        case normal:
                            rHolder.button.setBackgroundResource(R.drawable.green_button);
                            break;
                        case up:
                            rHolder.button.setBackgroundResource(R.drawable.green_button_up);
                            break;
                        case center:
                            rHolder.button.setBackgroundResource(R.drawable.green_button_center);
                            break;
                        case down:
                            rHolder.button.setBackgroundResource(R.drawable.green_button_down);
                            break;
                    }
                    break;
                case ROW_TYPE_FOOTER:
                    break;
                case ROW_TYPE_NEW_GAME_BUTTONS:
                    // Sets up the end panel in three steps: the title, then the three buttons'
                    // texts and clicks, then colours chosen by whether the ending was happy.
                    initTitle(rHolder, phrase.isHappyEnd);
                    initRewindButtonsTitles(rHolder);
                    initRewindButtonsImages(rHolder, phrase.isHappyEnd);
                    break;

                case ROW_TYPE_UNLOCK_FULL_GAME:
                    initUnlockButtonsTitles(rHolder);
                    break;
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Checked first because position size has no phrase to read.
        if(isPositionFooter(position))
            return ROW_TYPE_FOOTER;

        Phrase.PhraseType type = phrases.get(position).phraseType;
        switch (type) {
            case character: return ROW_TYPE_CHARACTER;
            case player: return ROW_TYPE_PLAYER;
            case button: return ROW_TYPE_BUTTON;
            case writer: return ROW_TYPE_WRITER;
            case end: return ROW_TYPE_END;
            case unlockFullGame: return ROW_TYPE_UNLOCK_FULL_GAME;
            // Any phrase type not listed above gets the new-game panel.
            default: return ROW_TYPE_NEW_GAME_BUTTONS;
        }
    }

    private boolean isPositionFooter(int position) {
        return position == phrases.size();
    }

    @Override
    public int getItemCount() {
        // One more than the phrase count for the footer, so an empty list still shows one row.
        return phrases.size() + 1;
    }












    /**
     * For a happy ending with fewer than 10 endings unlocked, the count is formatted into the
     * count message, so 4 endings shows that message with 4. From 10 on, the all-endings message
     * is used instead. Otherwise one of five game-over titles and one of five messages is picked
     * at random by resource-name suffix 0 to 4. The two are joined by a line break and
     * upper-cased, so rebinding the same row can change its text.
     */
    void initTitle(ViewHolder rHolder, boolean isHappyEnd) {
        if (isHappyEnd) {
            int countEndsOpened = Progress.shared.endsOpened.size();
            if (countEndsOpened < 10) {
                String strTitle = String.format(Utils.localizedString(R.string.end_count_message), countEndsOpened);
                rHolder.buttonCongratulations.setText(strTitle);
            } else {
                rHolder.buttonCongratulations.setText(String.format(Utils.localizedString(R.string.end_count_all_message)));
            }
        } else {
            int countTitles = 5;
            int countMessages = 5;
            Random random = new Random();
            int indexTitle = random.nextInt(countTitles);
            int indexMessage = new Random().nextInt(countMessages);

            String gameOverTitle = Utils.localizedString("game_over_title_" + indexTitle);
            String gameOverMessage = Utils.localizedString("game_over_message_" + indexMessage);
            rHolder.buttonCongratulations.setText((gameOverTitle + "\n" + gameOverMessage).toUpperCase());
        }
    }

    /**
     * Each of the three panel buttons gets an upper-cased label and a click that ignores a rapid
     * repeat tap, plays the tap sound, then opens its dialog.
     */
    void initRewindButtonsTitles(ViewHolder rHolder) {
        rHolder.buttonNewGame.setText(Utils.localizedString(R.string.start_new_game).toUpperCase());
        rHolder.buttonNewGame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isDoubleClick()) return;
                Sound.playButtonTapSound();
                Dialogs.newGame();
            }
        });

        rHolder.buttonChooseEpisode.setText(Utils.localizedString(R.string.choose_episode).toUpperCase());
        rHolder.buttonChooseEpisode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isDoubleClick()) return;
                Sound.playButtonTapSound();
                Dialogs.chooseEpisode();
            }
        });

        rHolder.buttonChangeReply.setText(Utils.localizedString(R.string.change_reply_title).toUpperCase());
        rHolder.buttonChangeReply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isDoubleClick()) return;
                Sound.playButtonTapSound();
                Dialogs.changeReplyInfo();
            }
        });

    }

    /**
     * The unlock layout's title view is stored in buttonCongratulations. The label is the
     * localized disable-ads text, with the price in parentheses added only once the store has
     * loaded the product, and the whole label is upper-cased. A click plays the tap sound and
     * starts the purchase through Dialogs.activity.
     */
    void initUnlockButtonsTitles(ViewHolder rHolder) {
        rHolder.buttonCongratulations.setText(Utils.localizedString(R.string.end_of_demo_title));

        String priceSubTitle = Store.shared.isImmortalProductLoaded() ? String.format(" (%s)", Store.shared.getImmortalProductPriceString()) : "";
        String strTitle = String.format("%s%s", Utils.localizedString(R.string.disable_ads), priceSubTitle);
        rHolder.buttonUnlockFullGame.setText(strTitle.toUpperCase());
        rHolder.buttonUnlockFullGame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isDoubleClick()) return;
                Sound.playButtonTapSound();
                Store.shared.buyImmortal(Dialogs.activity, false);
            }
        });
    }

    /**
     * Happy endings use red backgrounds with white button text, and the rest use yellow with
     * black. In both schemes the title takes the up shape, the two middle buttons center and the
     * last button down.
     */
    void initRewindButtonsImages(ViewHolder rHolder, boolean isHappyEnd) {
        if (isHappyEnd) {
            rHolder.buttonCongratulations.setBackgroundResource(R.drawable.red_button_up);
            rHolder.buttonNewGame.setBackgroundResource(R.drawable.red_button_center);
            rHolder.buttonChooseEpisode.setBackgroundResource(R.drawable.red_button_center);
            rHolder.buttonChangeReply.setBackgroundResource(R.drawable.red_button_down);
            rHolder.buttonNewGame.setTextColor(ContextCompat.getColor(Utils.context, android.R.color.white));
            rHolder.buttonChooseEpisode.setTextColor(ContextCompat.getColor(Utils.context, android.R.color.white));
            rHolder.buttonChangeReply.setTextColor(ContextCompat.getColor(Utils.context, android.R.color.white));
        } else {
            rHolder.buttonCongratulations.setBackgroundResource(R.drawable.yellow_button_up);
            rHolder.buttonNewGame.setBackgroundResource(R.drawable.yellow_button_center);
            rHolder.buttonChooseEpisode.setBackgroundResource(R.drawable.yellow_button_center);
            rHolder.buttonChangeReply.setBackgroundResource(R.drawable.yellow_button_down);
            rHolder.buttonNewGame.setTextColor(ContextCompat.getColor(Utils.context, android.R.color.black));
            rHolder.buttonChooseEpisode.setTextColor(ContextCompat.getColor(Utils.context, android.R.color.black));
            rHolder.buttonChangeReply.setTextColor(ContextCompat.getColor(Utils.context, android.R.color.black));
        }
    }









    /**
     * Static hook run when a collapsed player row is tapped; it must be assigned before such a tap
     * reaches addSwipeListeners' row click.
     */
    public static SwipeClickListener swipeClickListener;

    public interface SwipeClickListener {

        public void onClick();
    }

    /**
     * Wires three actions on a player row. The rewind button toggles the swipe menu, and picking a
     * menu item collapses the row and then submits the choice. Tapping the row collapses it if
     * open, or else forwards to swipeClickListener.
     */
    private void addSwipeListeners(final ViewHolder viewHolder, final Phrase phrase) {
        viewHolder.button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (Utils.isDoubleClick()) return;
                Sound.playButtonTapSound();
                // item state 2 collapses the row, 1 expands it
                viewHolder.swipeLayout.setItemState(viewHolder.swipeLayout.isExpanded() ? 2 : 1, true);
            }
        });
        viewHolder.swipeLayout.setOnSwipeItemClickListener(new SwipeLayout.OnSwipeItemClickListener() {

            @Override
            public void onSwipeItemClick(boolean left, int which) {
                if (Utils.isDoubleClick()) return;
                Sound.playButtonTapSound();
                viewHolder.swipeLayout.setItemState(2, true);

                // Submits the choice on the main thread 350 ms after the collapse starts, using
                // the block, point and phrase indices of the phrase captured at bind time.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Script.choosePhrase(phrase.block.index, phrase.point.index, phrase.phraseIndex);
                    }
                }, 350);
            }
        });
        viewHolder.swipeLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (Utils.isDoubleClick()) return;
                // An open menu is closed first, so the forward to swipeClickListener happens only
                // for a collapsed row.
                if (viewHolder.swipeLayout.isExpanded()) {
                    viewHolder.swipeLayout.setItemState(2, true);
                } else {
                    swipeClickListener.onClick();
                }
            }
        });
    }
}
