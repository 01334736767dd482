/*
 * Lists every opened ending. The constructor turns each "chapter:point" entry of
 * app.game.GameState.instance.endsOpened into a numbered chapter title and an ending text, stored
 * at the same index of two parallel lists. The ending text comes from building the chapter and its
 * point from story.GameState and keeping the lines after the point's end marker. onBindViewHolder
 * reads both lists by position, and getItemCount counts the titles.
 */
package ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorrator.vacationdiscount.R;

import story.BlockNode;
import story.GameState;
import story.PointNode;

import java.util.ArrayList;
import java.util.Arrays;

public class EndListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * titles and texts always grow together in addEntry, so index i of each describes the same
     * ending.
     */
    private ArrayList<String> titles = new ArrayList<>();
    private ArrayList<String> texts = new ArrayList<>();

    // -------------------------------------------------------------------------------------
    // А Д А П Т Е Р
    // -------------------------------------------------------------------------------------

    /**
     * Конструктор адаптера
     */

    public EndListAdapter() {

        for (String item : app.game.GameState.instance.endsOpened) {
            addEntry(item);
        }

    }

    // ---------------- Вспомогательные методы -----------------------

    // Склеить массив строк в текст, отделяя строки "абзацами"

    String joinLines(String[] lines) {
        // A separator is added only once result is non-empty, so {"a", "b"} gives "a\nb" and
        // leading empty lines add no separator.
        String result = "";
        for (String line : lines) {
            if (!result.isEmpty())
                result += "\n";
            result += line;
        }
        return result;
    }

    // Добавить описание концовки; запись имеет вид "глава:точка"

    void addEntry(String entry) {
        // For "2:5" blockIndex is 2 and pointIndex 5. An entry without ':' throws
        // ArrayIndexOutOfBoundsException, and a non-numeric part throws NumberFormatException.
        String[] parts = entry.split(":");
        int blockIndex = Integer.parseInt(parts[0]);
        int pointIndex = Integer.parseInt(parts[1]);

        // Строим главу истории
        BlockNode storedBlock = (BlockNode)GameState.instance.children.get(blockIndex);
        // build() runs on a new node made from the chapter's text, number and title, not on the
        // node stored in GameState.instance.
        BlockNode blockNode = new BlockNode(storedBlock.text, storedBlock.number, storedBlock.title);
        // The chapter is built before its title and children are read. The title is numbered from
        // the current list size, so the third ending reads "3. " plus the upper-cased chapter
        // title.
        blockNode.build();

        // Заголовок главы
        titles.add((titles.size() + 1) + ". " + blockNode.title.toUpperCase());

        // Ищем нужную концовку
        PointNode pointNode = (PointNode)blockNode.children.get(pointIndex);
        pointNode.build();
        String[] lines = pointNode.text.split("\n");
        for (int i=0; i<lines.length; i++) {
            // String.matches requires the whole line to fit the marker pattern, and only the first
            // matching line counts. For lines "x", marker, "y", "z" the ending text is "y\nz".
            if (lines[i].matches(pointNode.happyEndMarker)) {
                String text = joinLines(Arrays.copyOfRange(lines, i + 1, lines.length));
                texts.add(text);
                // Returning here means the empty fallback below is added only when no line
                // matched, which keeps both lists the same length.
                return;
            }
        }

        // Маркер концовки не найден
        texts.add("");

    }

    // -------------------------------------------------------------------------------------
    // В И Д   С П И С К А
    // -------------------------------------------------------------------------------------

    class EndViewHolder extends RecyclerView.ViewHolder {

        private TextView episodeText;
        private TextView endText;

        public EndViewHolder(View itemView) {
            super(itemView);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.end_opened_list_item, parent, false);
        EndViewHolder vh = new EndViewHolder(view);
        vh.episodeText = vh.itemView.findViewById(R.id.textViewEpisode);
        vh.endText = vh.itemView.findViewById(R.id.textViewEndText);
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        String episode = titles.get(position);
        String endText = texts.get(position);
        EndViewHolder vh = (EndViewHolder)holder;
        vh.episodeText.setText(episode);
        vh.endText.setText(endText);
    }

    @Override
    public int getItemCount() {
        return titles.size();
    }
}
