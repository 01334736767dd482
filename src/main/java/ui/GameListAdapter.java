/*
 * Drives the game's chat-like list. Each PhraseNode in items becomes a row whose view type follows
 * the phrase kind, and one extra footer row after the last phrase shows a typing animation.
 * onCreateViewHolder inflates the layout for a type and fills only the holder fields that layout
 * has. onBindViewHolder fills those fields and attaches click handlers that first check
 * GameApp.isInputLocked. Player rows open a swipe drawer whose item jumps back to that phrase,
 * while a tap on a closed row calls the static nextActionCallback. End rows show result text with
 * dialog buttons, and the unlock row starts a purchase.
 */
package ui;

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

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.alexandrius.accordionswipelayout.library.SwipeLayout;
import com.lorrator.vacationdiscount.R;
import com.lorrator.vacationdiscount.logic.GameApp;

import app.game.GameDialogs;
import app.game.PurchaseManager;
import app.game.SoundManager;

import story.ButtonNode;
import story.Engine;
import story.GameState;
import story.PhraseNode;

import java.util.ArrayList;
import java.util.Random;

/**
 * The adapter is also the touch listener for its buttons and dims them while they are pressed.
 */
public class GameListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnTouchListener {

    // Интерфейс обратного вызова
    public interface ActionCallback {
        /**
         * Invoked with no arguments from the row click handler in bindSwipeListeners.
         */
        void onAction();
    }

    // -------------------------------------------------------------------------------------
    // А Д А П Т Е Р
    // -------------------------------------------------------------------------------------

    // Источник данных для списка
    private ArrayList<PhraseNode> items;

    // Обратный вызов при нажатии на фразу игрока с закрытым свайпом
    public static ActionCallback nextActionCallback;

    /**
     * Конструктор адаптера
     *
     * @param items the items
     */

    public GameListAdapter(ArrayList<PhraseNode> items) {
        // The list is kept by reference, not copied. RecyclerView shows changes to it only after
        // the adapter is notified.
        this.items = items;
    }

    // --------------------------------------------------------------------------------------------------------
    // Н А С Т Р А И В А Е М   С В А Й П   С П Р А В А   Н А   Л Е В О
    // --------------------------------------------------------------------------------------------------------

    private void bindSwipeListeners(ItemViewHolder holder, PhraseNode phrase) {
        // Handlers are set again on every bind, replacing those of whatever phrase a recycled
        // holder showed before.
        holder.mainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (GameApp.isInputLocked())
                    return;
                // Играем звук
                SoundManager.playButtonTap();
                // Если свайп уже произошёл, то нажатие на кнопку должно закрыть его, если нет - открыть
                int mode = holder.swipeLayout.isExpanded() ? SwipeLayout.ITEM_STATE_COLLAPSED : SwipeLayout.ITEM_STATE_RIGHT_EXPAND;
                // Tapping the rewind button toggles the drawer: an open drawer collapses, and a
                // closed one expands on the right, both animated.
                holder.swipeLayout.setItemState(mode, true);
            }
        });
        // Назначаем обработчик нажатия на элемент свайпа: считаем это повтором
        holder.swipeLayout.setOnSwipeItemClickListener(new SwipeLayout.OnSwipeItemClickListener() {
            @Override
            public void onSwipeItemClick(boolean left, int index) {
                if (GameApp.isInputLocked())
                    return;
                SoundManager.playButtonTap();
                // The delayed task captures this bind's phrase, so after the 350 ms it restores
                // the block number, point number and phrase index of the row that was swiped.
                holder.swipeLayout.setItemState(SwipeLayout.ITEM_STATE_COLLAPSED, true);
                // Делаем паузу, чтобы дать закрыться ящику и только после этого прыгать
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Запускаем на выполнение исходный блок
                        GameState.restorePosition(phrase.block.number, phrase.point.number, phrase.phraseIndex);
                    }
                }, 350);
            }

        });
        // Назначаем обработчик нажатия на элемент списка
        holder.swipeLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (GameApp.isInputLocked())
                    return;
                // Если свайп обнаружен - то нажатие закрывает ящик
                if (holder.swipeLayout.isExpanded()) {
                    holder.swipeLayout.setItemState(SwipeLayout.ITEM_STATE_COLLAPSED, true);
                }
                else {
                    // nextActionCallback is static and read at click time, so it must be assigned
                    // before any player row is tapped. A null value here throws
                    // NullPointerException.
                    nextActionCallback.onAction();
                }
            }
        });
    }

    /**
     * The footer sits right after the last phrase. With 4 items, position 4 is the footer and
     * positions 0 to 3 are phrases.
     */
    private boolean isFooterPosition(int position) {
        return position == items.size();
    }

    // Держатель обычного элемента списка

    class ItemViewHolder extends RecyclerView.ViewHolder {
        /**
         * One holder class serves every non-footer type. onCreateViewHolder fills only the fields
         * its layout provides and the rest stay null, so each bind branch must touch only the
         * fields its own type set.
         */
        private TextView titleText;
        private TextView roundText;
        private Button titleButton;
        private Button mainButton;
        private SwipeLayout swipeLayout;
        private Button newGameButton;
        private Button chooseEpisodeButton;
        private Button changeReplyButton;
        private Button unlockButton;

        public ItemViewHolder(View itemView) {
            super(itemView);
        }
    }

    class FooterViewHolder extends RecyclerView.ViewHolder {
        /**
         * Both views are found in onCreateViewHolder and switched by the typing listener
         * registered there, so exactly one of them is visible.
         */
        private ImageView typingImage;
        private View typingEmptyView;

        public FooterViewHolder(View itemView) {
            super(itemView);
        }
    }

    // -------------------------------------------------------------------------------------
    // Р А З М Е Т К А   с п и с к а   И Г Р Ы   в   з а в и с и м о с т и  о т   тип элемента
    // -------------------------------------------------------------------------------------

    static final int TYPE_CHARACTER_ITEM = 0;
    /**
     * These ids are returned by getItemViewType and switched on in onCreateViewHolder and
     * onBindViewHolder. TYPE_FOOTER_ITEM comes only from the position, never from a phrase kind.
     */
    static final int TYPE_PLAYER_ITEM = 1;
    static final int TYPE_BUTTON_ITEM = 2;
    static final int TYPE_WRITER_ITEM = 3;
    static final int TYPE_ENDS_ITEM = 4;
    static final int TYPE_NEW_GAME_ITEM = 5;
    static final int TYPE_FOOTER_ITEM = 6;
    static final int TYPE_UNLOCK_FULL_GAME = 7;

    // Цвета кнопок в зависимости от концовки

    void applyButtonStyle(ItemViewHolder holder, boolean tipNode) {
        // The caller passes the phrase's happyEnd flag. True gives red backgrounds with white
        // text, false gives yellow ones with black text. Both branches set all four backgrounds
        // and all three text colours, so a reused holder never keeps the other style.
        if (tipNode) {
            holder.titleButton.setBackgroundResource(R.drawable.red_button_up);
            holder.newGameButton.setBackgroundResource(R.drawable.red_button_center);
            holder.chooseEpisodeButton.setBackgroundResource(R.drawable.red_button_center);
            holder.changeReplyButton.setBackgroundResource(R.drawable.red_button_down);
            holder.newGameButton.setTextColor(ContextCompat.getColor(GameApp.context, android.R.color.white));
            holder.chooseEpisodeButton.setTextColor(ContextCompat.getColor(GameApp.context, android.R.color.white));
            holder.changeReplyButton.setTextColor(ContextCompat.getColor(GameApp.context, android.R.color.white));
        } else {
            holder.titleButton.setBackgroundResource(R.drawable.yellow_button_up);
            holder.newGameButton.setBackgroundResource(R.drawable.yellow_button_center);
            holder.chooseEpisodeButton.setBackgroundResource(R.drawable.yellow_button_center);
            holder.changeReplyButton.setBackgroundResource(R.drawable.yellow_button_down);
            holder.newGameButton.setTextColor(ContextCompat.getColor(GameApp.context, android.R.color.black));
            holder.chooseEpisodeButton.setTextColor(ContextCompat.getColor(GameApp.context, android.R.color.black));
            holder.changeReplyButton.setTextColor(ContextCompat.getColor(GameApp.context, android.R.color.black));
        }
    }

    // Привязать кнопки в случае конца игры

    void bindNewGameButtons(ItemViewHolder holder) {
        // Each of the three buttons gets an upper-cased label and a handler that, unless input is
        // locked, plays the tap sound and opens its own dialog.
        holder.newGameButton.setText(GameApp.getString(R.string.start_new_game).toUpperCase());
        holder.newGameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (GameApp.isInputLocked())
                    return;
                SoundManager.playButtonTap();
                GameDialogs.showNewGameDialog();
            }
        });
        holder.chooseEpisodeButton.setText(GameApp.getString(R.string.choose_episode).toUpperCase());
        holder.chooseEpisodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (GameApp.isInputLocked())
                    return;
                SoundManager.playButtonTap();
                GameDialogs.showEpisodeDialog();
            }
        });
        holder.changeReplyButton.setText(GameApp.getString(R.string.change_reply_title).toUpperCase());
        holder.changeReplyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (GameApp.isInputLocked())
                    return;
                SoundManager.playButtonTap();
                GameDialogs.showChangeReplyDialog();
            }
        });
    }

    // Привязать содержимое кнопки

    void bindEndText(ItemViewHolder holder, boolean happyEnd) {
        String endText;
        if (happyEnd) {
            // Сообщение о числе открытых концовок
            int endsCount = app.game.GameState.instance.endsOpened.size();
            // With 3 opened endings the count message is formatted with 3. From 10 on, the fixed
            // all-endings message is shown instead.
            if (endsCount < 10) {
                endText = String.format(GameApp.getString(R.string.end_count_message), endsCount);
            } else {
                endText = GameApp.getString(R.string.end_count_all_message);
            }
        } else {
            // Случайные заголовок и сообщение о конце игры
            int textNumber1 = new Random().nextInt(5);
            int textNumber2 = new Random().nextInt(5);
            String text1 = GameApp.getLocalizedString("game_over_title_" + textNumber1);
            String text2 = GameApp.getLocalizedString("game_over_message_" + textNumber2);
            endText = (text1 + "\n" + text2).toUpperCase();
        }
        holder.titleButton.setText(endText);
    }

    void bindUnlockButton(ItemViewHolder holder) {
        holder.titleButton.setText(GameApp.getString(R.string.end_of_demo_title));
        // The product price is appended in parentheses only when a product is available. Otherwise
        // the button shows just the disable_ads text.
        String priceSuffix = PurchaseManager.instance.hasProduct() ? String.format(" (%s)", PurchaseManager.instance.getProductPrice()) : "";
        String buttonTitle = String.format("%s%s", GameApp.getString(R.string.disable_ads), priceSuffix);
        holder.unlockButton.setText(buttonTitle.toUpperCase());
        holder.unlockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The purchase is launched on GameDialogs.currentActivity, which must refer to the
                // activity showing this list when the button is tapped.
                if (GameApp.isInputLocked())
                    return;
                SoundManager.playButtonTap();
                PurchaseManager.instance.launchPurchase(GameDialogs.currentActivity, false);
            }
        });
    }

    @Override
    public int getItemCount() {
        // One more than the phrase count for the footer, so an empty list still shows the footer
        // at position 0.
        return items.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (isFooterPosition(position)) {
            return TYPE_FOOTER_ITEM;
        }
        // Any kind not listed here falls through to the new-game type.
        PhraseNode.PhraseKind kind = items.get(position).kind;
        switch (kind) {
            case character: return TYPE_CHARACTER_ITEM;
            case player: return TYPE_PLAYER_ITEM;
            case button: return TYPE_BUTTON_ITEM;
            case writer: return TYPE_WRITER_ITEM;
            case end: return TYPE_ENDS_ITEM;
            case unlockFullGame: return TYPE_UNLOCK_FULL_GAME;
            default: return TYPE_NEW_GAME_ITEM;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only down, up and cancel are handled. Other actions, such as moves, return at once
        // without redrawing.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // The pressed look multiplies the button background by a grey, and up or cancel
                // removes it again.
                v.getBackground().setColorFilter(Color.parseColor("#B3B3B3"), PorterDuff.Mode.MULTIPLY);
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                v.getBackground().clearColorFilter();
                break;
            }
            default: {
                return false;
            }
        }
        v.invalidate();
        // Returning false leaves the event to the view itself, so its click listener still runs.
        return false;
    }

    // Привязываем данные к элементу списка

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof FooterViewHolder){
            FooterViewHolder footer = (FooterViewHolder) holder;
            // The animation drawable is set again and started on every footer bind.
            footer.typingImage.setImageResource(R.drawable.typing_animation);
            ((AnimationDrawable) footer.typingImage.getDrawable()).start();
        } else {
            PhraseNode phrase = items.get(position);
            ItemViewHolder itemHolder = (ItemViewHolder) holder;
            switch (getItemViewType(position)) {
                case TYPE_CHARACTER_ITEM: {
                    // Фраза с круглым пузырём показывается в круглом поле
                    if (phrase.isRoundBubble) {
                        itemHolder.roundText.setText(phrase.text);
                        // Visibility of both text views is set in each branch because a recycled
                        // holder may have shown the other bubble style.
                        itemHolder.roundText.setVisibility(View.VISIBLE);
                        itemHolder.titleText.setVisibility(View.GONE);
                    } else {
                        itemHolder.titleText.setText(phrase.text);
                        itemHolder.titleText.setVisibility(View.VISIBLE);
                        itemHolder.roundText.setVisibility(View.GONE);
                    }
                    break;
                }
                case TYPE_PLAYER_ITEM: {
                    // Мы присоединяем к ярлыку дополнительную логику
                    itemHolder.titleText.setText(phrase.text);
                    // The handlers are bound to this phrase, so the drawer's jump and the row tap
                    // act on the phrase now shown.
                    bindSwipeListeners(itemHolder, phrase);
                    // Опция видимости кнопок
                    itemHolder.mainButton.setVisibility(
                            Engine.instance.buttonsVisible ? View.VISIBLE : View.GONE);
                    // Сохраняем позицию фразы игрока
                    itemHolder.swipeLayout.setTag(position);
                    break;
                }
                case TYPE_BUTTON_ITEM: {
                    ButtonNode buttonNode = (ButtonNode) phrase;
                    itemHolder.mainButton.setText(buttonNode.label);
                    itemHolder.mainButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (GameApp.isInputLocked())
                                return;
                            // Selection is left entirely to the ButtonNode. This handler plays no
                            // tap sound, unlike the other buttons.
                            buttonNode.select();
                        }
                    });
                    // The position picks one of four green backgrounds. Any other position leaves
                    // the current background unchanged.
                    switch (buttonNode.position) {
                        case normal: {
                            itemHolder.mainButton.setBackgroundResource(R.drawable.green_button);
                            break;
                        }
                        case up: {
                            itemHolder.mainButton.setBackgroundResource(R.drawable.green_button_up);
                            break;
                        }
                        case center: {
                            itemHolder.mainButton.setBackgroundResource(R.drawable.green_button_center);
                            break;
                        }
                        case down: {
                            itemHolder.mainButton.setBackgroundResource(R.drawable.green_button_down);
                            break;
                        }
                        default:
                            break;
                    }
                    break;
                }
                case TYPE_NEW_GAME_ITEM: {
                    // happyEnd decides both the message text and the colour scheme of the buttons
                    // below.
                    bindEndText(itemHolder, phrase.happyEnd);
                    bindNewGameButtons(itemHolder);
                    // В зависимости от концовки - изменяются цвета кнопок
                    applyButtonStyle(itemHolder, phrase.happyEnd);
                    break;
                }
                case TYPE_UNLOCK_FULL_GAME: {
                    bindUnlockButton(itemHolder);
                    break;
                }
                case TYPE_WRITER_ITEM: {
                    // Фраза автора: текст и выравнивание
                    itemHolder.titleText.setText(phrase.text);
                    // Any alignment other than left is shown right-aligned.
                    itemHolder.titleText.setGravity(
                            phrase.alignment == PhraseNode.Alignment.left ?
                                    Gravity.LEFT : Gravity.RIGHT);
                    break;
                }
                case TYPE_ENDS_ITEM: {
                    itemHolder.titleText.setText(phrase.text);
                    break;
                }
                default: {
                    break;
                }
            }
        }
    }

    // Создаём элемент списка по его типу

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        ItemViewHolder vh;
        switch (viewType) {
            case TYPE_CHARACTER_ITEM: {
                vh = new ItemViewHolder(inflater.inflate(R.layout.character_list_item, parent, false));
                vh.titleText = vh.itemView.findViewById(R.id.textView);
                // Bubble text is capped at 80% of the screen width, for example 864 px on a screen
                // 1080 px wide.
                vh.titleText.setMaxWidth((int)(GameApp.getScreenSize().x * 0.8));
                vh.roundText = vh.itemView.findViewById(R.id.textViewRound);
                vh.roundText.setMaxWidth((int)(GameApp.getScreenSize().x * 0.8));
                return vh;
            }
            case TYPE_PLAYER_ITEM: {
                vh = new ItemViewHolder(inflater.inflate(R.layout.player_list_item_swipe, parent, false));
                vh.titleText = vh.itemView.findViewById(R.id.textView);
                vh.titleText.setMaxWidth((int)(GameApp.getScreenSize().x * 0.8));
                vh.swipeLayout = vh.itemView.findViewById(R.id.swipeLayout);
                vh.mainButton = vh.itemView.findViewById(R.id.rewindButton);
                // The adapter's own onTouch dims this button while it is pressed.
                vh.mainButton.setOnTouchListener(this);
                return vh;
            }
            case TYPE_BUTTON_ITEM: {
                vh = new ItemViewHolder(inflater.inflate(R.layout.button_list_item, parent, false));
                vh.mainButton = vh.itemView.findViewById(R.id.button);
                vh.mainButton.setOnTouchListener(this);
                return vh;
            }
            case TYPE_WRITER_ITEM:
            // Writer and end phrases share one layout and need only its text view.
            case TYPE_ENDS_ITEM: {
                vh = new ItemViewHolder(inflater.inflate(R.layout.writer_end_list_item, parent, false));
                vh.titleText = vh.itemView.findViewById(R.id.textView);
                return vh;
            }
            case TYPE_NEW_GAME_ITEM: {
                vh = new ItemViewHolder(inflater.inflate(R.layout.newgame_buttons_list_item, parent, false));
                vh.titleButton = vh.itemView.findViewById(R.id.buttonCongratulations);
                vh.newGameButton = vh.itemView.findViewById(R.id.buttonNewGame);
                vh.chooseEpisodeButton = vh.itemView.findViewById(R.id.buttonChooseEpisode);
                vh.changeReplyButton = vh.itemView.findViewById(R.id.buttonChangeReply);
                vh.newGameButton.setOnTouchListener(this);
                vh.chooseEpisodeButton.setOnTouchListener(this);
                vh.changeReplyButton.setOnTouchListener(this);
                return vh;
            }
            case TYPE_UNLOCK_FULL_GAME: {
                vh = new ItemViewHolder(inflater.inflate(R.layout.unlock_full_game, parent, false));
                vh.titleButton = vh.itemView.findViewById(R.id.buttonTitle);
                vh.unlockButton = vh.itemView.findViewById(R.id.buttonUnlockFullGame);
                vh.unlockButton.setOnTouchListener(this);
                return vh;
            }
            case TYPE_FOOTER_ITEM: {
                FooterViewHolder footer = new FooterViewHolder(inflater.inflate(R.layout.footer, parent, false));
                footer.typingImage = footer.itemView.findViewById(R.id.typing);
                footer.typingEmptyView = footer.itemView.findViewById(R.id.typingEmpty);
                // The static Engine.typingListener is replaced each time a footer holder is
                // created, so typing updates reach only the most recently created footer.
                Engine.typingListener = new Engine.TypingListener() {
                    @Override
                    public void onTypingChanged(boolean show) {
                        footer.typingImage.setVisibility(show ? View.VISIBLE : View.GONE);
                        footer.typingEmptyView.setVisibility(show ? View.GONE : View.VISIBLE);
                    }
                };
                return footer;
            }
            default: {
                // No holder is created for a view type outside the constants above.
                return null;
            }
        }
    }
}
