/*
 * Plans how to cut the required piece lengths out of stock bar lengths. generate sorts the pieces
 * longest first, then runs one pass per usable stock length. Each pass builds the cutting patterns
 * that fit that length from the pieces still needed, picks patterns by total used length, and
 * records each as a CostItem with a repeat count, an offcut and a pattern string. Passes share
 * state through each ProjectItem: available carries uncut pieces from one pass to the next, while
 * remainingQuantity, cutLength and maxPieces are reset when each pass starts. Results from all
 * passes go into one static list, which is sorted by offcut within each pass and numbered from 1
 * at the end.
 */
package vn.rensaza.rensaza_rebarmaster.Utils;

import android.util.Log;

import app.database.AppSettings;
import app.database.RebarTables;
import app.model.CostItem;
import app.model.ItemRecord;
import app.model.ProjectItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Cuts the piece lengths in bars out of the lengths in stock. Each CostItem holds one
 * cutting pattern, how many stock bars use it and the offcut left on each.
 */
public class CutOptimizer {
    /**
     * The caller's list, reordered in place by sortBars. Its items are mutated as cutting goes on,
     * so label indices and pickedCounts positions refer to this sorted order.
     */
    private ArrayList<ProjectItem> bars;
    private ArrayList<ItemRecord> stock;
    /**
     * Static, so calling generate on any instance replaces the list that getResults returns for
     * every instance.
     */
    private static ArrayList<CostItem> results;
    private int barCount;
    private double minLength;
    private String diameter;
    private int unitSystem;
    private int lengthUnitCode;

    /**
     * Pieces of each bar index in the pattern being recorded, as parsed from a label. maxMultiples
     * holds, per index, remaining divided by that count.
     */
    private int[] pickedCounts;
    private int[] maxMultiples;
    /**
     * Built only by optimizeConstrained. It holds all patterns for one stock length, longest
     * first.
     */
    private ArrayList<CutCombination> combinations;

    public CutOptimizer(ArrayList<ProjectItem> bars, ArrayList<ItemRecord> stock, String diameter) {
        this.bars = bars;
        this.stock = stock;
        // barCount is fixed here, so bars must not change size after construction.
        barCount = bars.size();
        this.diameter = diameter;
        // The unit system and length unit are read once here and stamped on every result this
        // instance makes.
        unitSystem = AppSettings.getUnitSystem();
        lengthUnitCode = RebarTables.getLengthUnitCode(unitSystem);
    }

    /**
     * Unlimited stock of length target: for each piece type, longest first, it keeps taking the
     * longest pattern that fits until that type's remaining count reaches zero.
     */
    private void optimizeUnconstrained(final double target) {

        Log.d("OptimalCut", "Optimize: Chạy tối ưu không ràng buộc L = " + target);

        ArrayList<CostItem> tempResults = new ArrayList<>();

        for (int i = 0; i < bars.size(); i++) {
            bars.get(i).setRemainingQuantity(bars.get(i).getAvailable());
            bars.get(i).setCutLength(bars.get(i).getLength());
            // The most pieces of this length that fit in target, e.g. floor(12 / 5) = 2.
            int val = (int) Math.floor(target / bars.get(i).getCutLength());
            bars.get(i).setMaxPieces(val);
            Log.d("OptimalCut", "Khởi tạo Chiều dài + số lượng : " + bars.get(i).getLength() + " - " + bars.get(i).getRemainingQuantity());
        }

        for (int i = 0; i < bars.size(); i++) {
            // A piece longer than the stock cannot be cut from it, so its count is left for later
            // passes.
            if (bars.get(i).getLength() > target) continue;
            while (bars.get(i).getRemainingQuantity() > 0) {
                logRemaining(bars);

                {
                    ArrayList<CutCombination> combos = new ArrayList<>();
                    // The count is limited by the remaining quantity, so the chosen pattern never
                    // needs more pieces than remain. That keeps the multiplier at least 1, and the
                    // while loop always progresses.
                    for (int k = 0; k < Math.min(bars.get(i).getMaxPieces(), bars.get(i).getRemainingQuantity()); k++) {
                        String key = i + "x" + (k + 1);
                        double length = (k + 1) * bars.get(i).getLength();
                        combos.add(new CutCombination(length, key));
                        Log.d("OptimalCut", "Tại i = " + i + " và k = chưa có");
                    }

                    // Starting from bar i's own patterns, each later bar k extends the patterns
                    // that existed before k was reached (combCount is a snapshot). No pattern gets
                    // two groups of the same k. Example: target 12, lengths 5 (5 left) and 3 (4
                    // left): 0x1=5 and 0x2=10, then 0x1-1x1=8 and 0x1-1x2=11; 10+3 exceeds 12.
                    for (int k = i + 1; k < bars.size(); k++) {
                        if (bars.get(k).getRemainingQuantity() <= 0) continue;
                        int combCount = combos.size();
                        Log.d("OptimalCut", "Tại i = " + i + " và k = " + k + " - comb count : " + combCount);
                        for (int j = 0; j < combCount; j++) {
                            for (int l = 0; l < Math.min(bars.get(k).getMaxPieces(), bars.get(k).getRemainingQuantity()); l++) {
                                double length = combos.get(j).getLength() + (l + 1) * bars.get(k).getLength();
                                if (length > target) continue;
                                String key = combos.get(j).getLabel().concat("-" + k + "x" + (l + 1));
                                combos.add(new CutCombination(length, key));
                            }
                        }
                    }

                    Log.d("OptimalCut", "Optimize_Constrainted: Tổng số tổ hợp tìm được tại i = " + i + " - là : " + combos.size());
                    pickedCounts = new int[barCount];
                    maxMultiples = new int[barCount];
                    // Picks the longest pattern; in the example, 11 gives counts [1,2].
                    pickedCounts = pickBestCombo(combos);
                    List<Integer> mulList = new ArrayList<>();
                    for (int y = 0; y < barCount; y++) {
                        if (pickedCounts[y] > 0) {
                            maxMultiples[y] = bars.get(y).getRemainingQuantity() / pickedCounts[y];
                            mulList.add(maxMultiples[y]);
                        }
                    }
                    // The number of stock bars this pattern can repeat on before some piece runs
                    // out. In the example, min(5/1, 4/2) = 2.
                    int multiplier = Collections.min(mulList);
                    double remain = 0;
                    // Used length is truncated to whole units after each bar type
                    int usedLength = 0;
                    StringBuilder builder = new StringBuilder();
                    boolean isFirstValue = true;
                    for (int y = 0; y < barCount; y++) {
                        if (pickedCounts[y] > 0) {
                            String prefix = isFirstValue ? "" : ";";
                            double tempLength = bars.get(y).getLength();
                            // Pattern segments are "count&length" joined by ";"; with lengths 5
                            // and 3 this gives "1&5.0;2&3.0".
                            builder.append(prefix).append(pickedCounts[y]).append("&").append(tempLength);
                            usedLength = (int) (usedLength + pickedCounts[y] * bars.get(y).getLength());
                            isFirstValue = false;
                        }
                    }
                    // Offcut per stock bar: 12 - 11 = 1. It is appended as one more "1&1.0"
                    // segment only when positive.
                    remain = target - usedLength;
                    if (remain > 0)
                        builder.append(";").append("1").append("&").append(remain);
                    CostItem result = new CostItem();
                    result.setUnitSystem(unitSystem);
                    result.setLengthUnitCode(lengthUnitCode);
                    result.setDiameter(diameter);
                    result.setSourceLength(target);
                    result.setCount(multiplier);
                    result.setLossLength(remain);
                    result.setPattern(builder.toString());
                    tempResults.add(result);

                    // After this, the example has 3 and 0 left. The next loops take 0x2 once and
                    // then 0x1 once.
                    for (int y = 0; y < barCount; y++) bars.get(y).setRemainingQuantity(bars.get(y).getRemainingQuantity() - pickedCounts[y] * multiplier);
                }

            }
        }

        Log.d("OptimalCut", "Optimize: Số kết quả tìm được đối với SourceLen = " + target + " : " + tempResults.size());
        sortResults(tempResults);
        results.addAll(tempResults);
        // Whatever this pass left uncut becomes the starting quantity for the next stock length.
        for (int i = 0; i < barCount; i++) bars.get(i).setAvailable(bars.get(i).getRemainingQuantity());
    }

    /**
     * Stock of length target limited to remainQty bars. It builds every pattern once, then walks
     * them longest first, using each at most as often as pieces and remaining stock allow.
     */
    private void optimizeConstrained(final double target, int remainQty) {

        Log.d("OptimalCut", "Optimize_Constrainted: chạy tối ưu có ràng buộc : Len = " + target + " - SL = " + remainQty);

        ArrayList<CostItem> tempResults = new ArrayList<>();

        for (int i = 0; i < bars.size(); i++) {
            bars.get(i).setRemainingQuantity(bars.get(i).getAvailable());
            bars.get(i).setCutLength(bars.get(i).getLength());
            int val = (int) Math.floor(target / bars.get(i).getCutLength());
            bars.get(i).setMaxPieces(val);
            Log.d("OptimalCut", "Khởi tạo Chiều dài + số lượng : " + bars.get(i).getLength() + " - " + bars.get(i).getRemainingQuantity());
        }

        combinations = new ArrayList<>();

        for (int i = 0; i < bars.size(); i++) {
            // Skips bar i as the first part of a pattern when it does not fit or is already
            // exhausted. It may still appear as a later part for an earlier i.
            if (bars.get(i).getLength() > target || bars.get(i).getRemainingQuantity() <= 0) continue;
            int combCount = 0;
            // Bar i's own patterns, in the order they are built; only these are extended below.
            ArrayList<CutCombination> combos = new ArrayList<>();

                for (int k = 0; k < Math.min(bars.get(i).getMaxPieces(), bars.get(i).getRemainingQuantity()); k++) {
                    String key = i + "x" + (k + 1);
                    double length = (k + 1) * bars.get(i).getLength();
                    CutCombination newCut = new CutCombination(length, key);
                    insertSorted(combinations, newCut);
                    combos.add(newCut);
                    combCount++;
                }

            for (int k = i + 1; k < bars.size(); k++) {
                // Later bars that cannot fit or are used up add nothing to the patterns.
                if (bars.get(k).getLength() > target || bars.get(k).getRemainingQuantity() <= 0) continue;
                Log.d("OptimalCut", "Tại i = " + i + " và k = " + k + " - comb count : " + combCount);
                int innerLoopCount = 0;

                for (int j = 0; j < combCount; j++) {

                        for (int l = 0; l < Math.min(bars.get(k).getMaxPieces(), bars.get(k).getRemainingQuantity()); l++) {
                            double length = combos.get(j).getLength() + (l + 1) * bars.get(k).getLength();
                            if (length > target) continue;
                            String key = combos.get(j).getLabel().concat("-" + k + "x" + (l + 1));
                            CutCombination newCut = new CutCombination(length, key);
                            insertSorted(combinations, newCut);
                            combos.add(newCut);
                            innerLoopCount++;
                        }

                }

                // Counting this k's patterns only now lets the next k extend them as well. This
                // matches the snapshot rule in the unconstrained pass.
                combCount += innerLoopCount;
            }
        }

        Log.d("OptimalCut", "Optimize_Constrainted: Tổng số tổ hợp tìm được là " + combinations.size());

        pickedCounts = new int[barCount];
        maxMultiples = new int[barCount];
        int combIter = 0;
        // Ends when the stock count is spent, every piece is cut, or every pattern has been tried.
        while (remainQty > 0 && !isQuantityEmpty() && combIter < combinations.size()) {
            pickedCounts = parseCombo(combinations.get(combIter).getLabel());
            // The list was built from the counts at the start of the pass, so a pattern may no
            // longer fit what remains.
            if (!isFeasible(pickedCounts)) {
                combIter++;
                continue;
            }
            List<Integer> mulList = new ArrayList<>();
            for (int y = 0; y < barCount; y++)
                if (pickedCounts[y] > 0) {
                    maxMultiples[y] = bars.get(y).getRemainingQuantity() / pickedCounts[y];
                    mulList.add(maxMultiples[y]);
                }
            int multiplier = Collections.min(mulList);
            // Capped by remainQty. With target 12, remainQty 1 and the example bars, 11 is used
            // once, then the loop ends.
            multiplier = Math.min(multiplier, remainQty);
            double remain = 0;
            // Used length is truncated to whole units after each bar type
            int usedLength = 0;
            StringBuilder builder = new StringBuilder();
            boolean isFirstValue = true;
            for (int y = 0; y < barCount; y++) {
                if (pickedCounts[y] > 0) {
                    String prefix = isFirstValue ? "" : ";";
                    double tempLength = bars.get(y).getLength();

                    builder.append(prefix).append(pickedCounts[y]).append("&").append(tempLength);
                    usedLength = (int) (usedLength + pickedCounts[y] * bars.get(y).getLength());
                    isFirstValue = false;
                }
            }
            remain = target - usedLength;
            if (remain > 0)
                builder.append(";").append("1").append("&").append(remain);
            CostItem result = new CostItem();
            result.setUnitSystem(unitSystem);
            result.setLengthUnitCode(lengthUnitCode);
            result.setDiameter(diameter);
            result.setSourceLength(target);
            result.setCount(multiplier);
            result.setLossLength(remain);
            result.setPattern(builder.toString());
            tempResults.add(result);
            remainQty -= multiplier;
            Log.d("OptimalCut", "Optimize_Constrainted: đã thêm kết quả có L = " + target + " = " + builder);

            for (int y = 0; y < barCount; y++) bars.get(y).setRemainingQuantity(bars.get(y).getRemainingQuantity() - (pickedCounts[y] * multiplier));
            // Moving on is enough: the multiplier leaves the limiting piece with remaining mod
            // count, which is fewer than the pattern needs, or leaves remainQty at 0.
            combIter++;
        }

        Log.d("OptimalCut", "Optimize: Số kết quả tìm được đối với SourceLen = " + target + " : " + tempResults.size());
        sortResults(tempResults);
        results.addAll(tempResults);
        for (int i = 0; i < barCount; i++) bars.get(i).setAvailable(bars.get(i).getRemainingQuantity());
    }

    /**
     * One cutting pattern: the total length of its pieces, and a label encoding bar index and
     * count per part.
     */
    private class CutCombination {
        double length;
        String label;
        public CutCombination(double length, String label) {
            this.length = length;
            this.label = label;
        }
        public String getLabel() {
            return label;
        }
        public double getLength() {
            return length;
        }
    }

    // Keeps the list ordered by length, longest first
    private void insertSorted(ArrayList<CutCombination> list, CutCombination comb){
        // Inserts before the first strictly shorter entry, so an equal length goes after the
        // existing ones. Example: [11,8] plus 10 gives [11,10,8], and another 8 is appended at the
        // end.
        for (int i = 0; i < list.size(); i++) {
            if (comb.getLength() > list.get(i).getLength()) {
                list.add(i, comb);
                return;
            }
        }
        list.add(comb);
    }

    /**
     * True when each bar used in the pattern still has at least as many pieces left as one copy of
     * the pattern needs.
     */
    private boolean isFeasible(int[] pickedCounts){
        Log.d("OptimalCut","isComboRemainQuantity: kiểm tra các chiều dài trong combo so với SL yêu cầu ?");
        for (int y = 0; y < pickedCounts.length; y++) {
            if (pickedCounts[y] > 0) {
                if (bars.get(y).getRemainingQuantity() < pickedCounts[y]) {
                    return false;
                }
            }
        }
        return true;
    }

    // Labels look like "0x2-3x1": bar index, "x", piece count, joined by "-"
    private int[] parseCombo(String label) {
        int[] counts = new int[barCount];
        for (int i = 0; i < counts.length; i++) {
            counts[counts[i]] = 0;
        }
        // Tokens without "x" are skipped. "0x1-1x2" gives counts [1,2]; indices absent from the
        // label stay 0.
        String[] tokens = label.split("-");
        for (String t : tokens) {
            if (t.contains("x")) {
                String[] parts = t.split("x");
                int x = Integer.parseInt(parts[0]);
                int y = Integer.parseInt(parts[1]);
                counts[x] = y;
            }
        }
        return counts;
    }

    /**
     * Only a strictly longer pattern replaces the best one, so the first of equal lengths wins. An
     * empty list yields all zeros.
     */
    private int[] pickBestCombo(ArrayList<CutCombination> combos) {
        double bestLength = 0;
        int[] bestCounts = new int[barCount];
        for (int i = 0; i < combos.size(); i++) {
            if (combos.get(i).getLength() > bestLength) {
                bestLength = combos.get(i).getLength();
                bestCounts = parseCombo(combos.get(i).getLabel());
            }
        }
        return bestCounts;
    }

    /**
     * Debug logging only; it changes no state.
     */
    private void logRemaining(ArrayList<ProjectItem> arr) {
        String log = "";
        for (int y = 0; y < arr.size(); y++) {
            log = log + "CD : " + arr.get(y).getLength() + " còn = " + arr.get(y).getRemainingQuantity() + " | ";
        }
        Log.d("OptimalCut", "Kiểm tra SL còn lại : " + log);
    }

    /**
     * Orders results by ascending offcut. Only source length, count, loss length and pattern move; the
     * other fields stay in their slot.
     */
    private void sortResults(ArrayList<CostItem> tempArray) {
        Log.d("OptimalCut", "SortResult: sắp xếp kết quả cắt!");
        // Compares every pair i<j and exchanges field values so smaller offcuts move to the front.
        for (int i = 0; i < tempArray.size() - 1; i++) {
            for (int j = i + 1; j < tempArray.size(); j++) {
                if (tempArray.get(j).getLossLength() < tempArray.get(i).getLossLength()) {
                    double swapDbl1 = tempArray.get(j).getSourceLength();
                    int swapInt1 = tempArray.get(j).getCount();
                    double swapDbl2 = tempArray.get(j).getLossLength();
                    String swapStr = tempArray.get(j).getPattern();

                    tempArray.get(j).setSourceLength(tempArray.get(i).getSourceLength());
                    tempArray.get(j).setCount(tempArray.get(i).getCount());
                    tempArray.get(j).setLossLength(tempArray.get(i).getLossLength());
                    tempArray.get(j).setPattern(tempArray.get(i).getPattern());

                    tempArray.get(i).setSourceLength(swapDbl1);
                    tempArray.get(i).setCount(swapInt1);
                    tempArray.get(i).setLossLength(swapDbl2);
                    tempArray.get(i).setPattern(swapStr);
                }
            }
        }
    }

    /**
     * Descending order by length, exchanging id, length, quantity and available. The other
     * per-pass fields are not moved because each pass resets them. The list must not be empty,
     * since minLength reads the last element.
     */
    private void sortBars() {
        Log.d("OptimalCut", "SortBarArray: Sắp xếp mảng đầu vào...");
        for (int i = 0; i < bars.size() - 1; i++) {
            for (int j = i + 1; j < bars.size(); j++) {
                if (bars.get(j).getLength() > bars.get(i).getLength()) {
                    int i1 = bars.get(j).getId();
                    double d1 = bars.get(j).getLength();
                    int i2 = bars.get(j).getQuantity();
                    int i3 = bars.get(j).getAvailable();
                    bars.get(j).setId(bars.get(i).getId());
                    bars.get(j).setLength(bars.get(i).getLength());
                    bars.get(j).setQuantity(bars.get(i).getQuantity());
                    bars.get(j).setAvailable(bars.get(i).getAvailable());
                    bars.get(i).setId(i1);
                    bars.get(i).setLength(d1);
                    bars.get(i).setQuantity(i2);
                    bars.get(i).setAvailable(i3);
                }
            }
        }
        // The shortest piece. Stock shorter than this cannot hold any piece, so generate skips it.
        minLength = bars.get(bars.size() - 1).getLength();
    }

    /**
     * True only when no bar has a positive remaining count.
     */
    private boolean isQuantityEmpty() {
        Log.d("OptimalCut", "isQuantityEmpty: kiểm tra SL các loại chiều dài đã hội tụ về 0 chưa");
        for (int j = 0; j < barCount; j++) {
            if (bars.get(j).getRemainingQuantity() > 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Must run before getResults or getBars give a useful state. The same instance can run it
     * again, since quantities are reloaded from getQuantity.
     */
    public void generate() {
        sortBars();
        for (int i = 0; i < bars.size(); i++) {
            bars.get(i).setAvailable(bars.get(i).getQuantity());
        }
        results = new ArrayList<>();
        // When the reuse setting is on, status 1 stock runs first, so its limited bars take demand
        // before the unlimited status 0 lengths. Each pass consumes pieces in stock list order.
        if (AppSettings.isReuseRes()) {
            for (int i = 0; i < stock.size(); i++) {
                ItemRecord constrainedRebar = stock.get(i);
                if (constrainedRebar.getLength() >= minLength && constrainedRebar.getStatus() == 1)
                    optimizeConstrained(constrainedRebar.getLength(), constrainedRebar.getQuantity());
            }
        }
        for (int i = 0; i < stock.size(); i++) {
            ItemRecord unconstrainedRebar = stock.get(i);
            if (unconstrainedRebar.getLength() >= minLength && unconstrainedRebar.getStatus() == 0)
                optimizeUnconstrained(unconstrainedRebar.getLength());
        }
        // Numbers run from 1 across all passes in the order the results were added.
        for (int i = 0; i < results.size(); i++) {
            CostItem result = results.get(i);
            result.setIndex(i + 1);
        }
    }

    /**
     * The same list the constructor received, now sorted. Its available values show the pieces
     * left uncut after generate.
     */
    public ArrayList<ProjectItem> getBars() {
        return bars;
    }

    public ArrayList<CostItem> getResults() {
        return results;
    }
}
