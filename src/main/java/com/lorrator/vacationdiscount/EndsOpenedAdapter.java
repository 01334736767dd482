/*
 * Builds the list of story endings the player has unlocked, each row showing a numbered block
 * title above the text that follows the ending marker. The constructor walks
 * Progress.shared.endsOpened once and calls loadEnd for each key. loadEnd fills endBlockTitles and
 * endTexts in step, so index i of both lists describes the same ending. onCreateViewHolder caches
 * the row's two text views, and onBindViewHolder copies the pair at the row's position into them.
 */
package com.lorrator.vacationdiscount;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lorrator.vacationdiscount.ScriptClasses.Block;
import com.lorrator.vacationdiscount.ScriptClasses.Point;
import com.lorrator.vacationdiscount.ScriptClasses.Script;
import com.lorrator.vacationdiscount.logic.Progress;

import java.util.ArrayList;
import java.util.Arrays;

public class EndsOpenedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Kept parallel with endTexts; its size is the row count.
     */
    private ArrayList<String> endBlockTitles;
    private ArrayList<String> endTexts;

    public EndsOpenedAdapter() {
        endBlockTitles = new ArrayList<>();
        endTexts = new ArrayList<>();
        for (String strKey: Progress.shared.endsOpened) {
            loadEnd(strKey);
        }
    }

    /**
     * Keys have the form "block:point". For example, "3:7" reads script action 3 as a Block. It
     * then reads action 7 as a Point, but from a new Block rebuilt from that block's text, index
     * and name and then deserialized, not from the shared script object.
     */
    void loadEnd(String strKey) {
        String[] array = strKey.split(":");
        int blockIndex = Integer.parseInt(array[0]);
        int pointIndex = Integer.parseInt(array[1]);

        Block block = (Block) Script.shared.actions.get(blockIndex);
        Block blockEndEmpty = new Block(block.text, block.index, block.name);
        blockEndEmpty.deserializeCondition();
        // The number comes from the list size before adding, so the first ending is titled "1. "
        // plus the upper-cased block name.
        endBlockTitles.add(endBlockTitles.size() + 1 + ". " + blockEndEmpty.name.toUpperCase());

        Point point = (Point) blockEndEmpty.actions.get(pointIndex);
        point.deserializeCondition();
        String[] characters = point.text.split("\n");
        for (int i = 0; i < characters.length; i++) {
            // Only the first line matching the point's happy-end pattern counts, and every line
            // after it becomes the ending text.
            if (characters[i].matches(point.happyEndRegex)) {
                String[] afterCharacters = Arrays.copyOfRange(characters, i + 1, characters.length);
                String endText = createEnd(afterCharacters);
                endTexts.add(endText);
                return;
            }
        }
        // Adds an empty text when no line matches, so both lists keep the same length.
        endTexts.add("");
    }

    /**
     * Joins with "\n" but adds a separator only once the result is non-empty, so leading empty
     * lines drop out: {"", "a", "", "b"} gives "a\n\nb".
     */
    String createEnd(String[] charactersEnd) {
        String result = "";
        for (String text: charactersEnd) {
            if (!result.isEmpty()) {
                result += "\n";
            }
            result += text;
        }
        return result;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        ViewHolder holder = new ViewHolder(inflater.inflate(R.layout.end_opened_list_item, parent, false));
        holder.textViewEpisode = holder.itemView.findViewById(R.id.textViewEpisode);
        holder.textViewEndText = holder.itemView.findViewById(R.id.textViewEndText);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        String strEpisode  = endBlockTitles.get(position);
        String strEndText = endTexts.get(position);
        ViewHolder rHolder = (ViewHolder) holder;
        rHolder.textViewEpisode.setText(strEpisode);
        rHolder.textViewEndText.setText(strEndText);
    }

    @Override
    public int getItemCount() {
        return endBlockTitles.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private TextView textViewEpisode;
        private TextView textViewEndText;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    class Footer extends RecyclerView.ViewHolder {

        private ImageView typingImageView;
        private View typingImageViewEmpty;

        public Footer(@NonNull View itemView) {
            super(itemView);
        }
    }
}
