/*
 * Holds a playback rate factor for each of 37 keys and the sample each key is played from. getmap
 * refills the rate table with fixed step ratios. For each selected tuning it then overwrites one
 * note in every octave with the lower arabMap value and marks those keys in tunechecked. setloaded
 * assigns one of three sample ids to each key by octave, and getloaded reads it back, so a key
 * sounds as its sample played at its rate factor. freqMap is one map that every getmap call
 * refills and returns.
 */
package welrovex.arabicpiano;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

// Keys 0..21 are the natural notes over three octaves, keys 22..36 the sharps (five per octave).
public class FreqMapper {
    /**
     * Set to true for each key whose factor came from arabMap in the latest getmap call. It is
     * indexed by key number 0..36 and cleared by intialetune.
     */
    public boolean[] tunechecked = new boolean[37];
    private List<String> tonename = new ArrayList<String>();
    private List<String> tunename = new ArrayList<String>();
    /**
     * Current rate factor per key. It stays empty until setdefualt runs and then holds all 37
     * keys.
     */
    private HashMap<Integer, Float> freqMap = new HashMap<Integer, Float>();
    /**
     * Alternate factor per key, each equal to the matching default times 0.9719372, e.g. 1.0594631
     * × 0.9719372 ≈ 1.0297315.
     */
    private HashMap<Integer, Float> arabMap = new HashMap<Integer, Float>();
    /**
     * Sample id per key, filled by setloaded.
     */
    private HashMap<Integer, Integer> loaded = new HashMap<Integer, Integer>();

    public FreqMapper() {
        intialetune();
        setArabicmap();
    }

    /**
     * list is indexed like getTunename: index 0 is ignored and indexes 1..12 select a tuning, so
     * it needs at least 13 entries. The defaults are reapplied first so that notes chosen in an
     * earlier call go back to their standard factor.
     */
    public HashMap<Integer, Float> getmap(boolean[] list, boolean classic) {
        setdefualt();

        intialetune();
        if (classic) return freqMap;
        // Index i becomes note number i - 1, so indexes 1..7 give naturals 0..6 and indexes 8..12
        // give sharps 7..11. Several may be selected at once.
        for (int i = 1; i < 13; i++) {
            if (list[i]) {
                addarabicnote(i - 1);
            }

        }
        return freqMap;
    }

    /**
     * Replaces one note with its arabMap factor in all three octaves. Naturals 0..6 use keys n,
     * n+7 and n+14. Sharps 7..11 use n+15, n+20 and n+25, e.g. 9 maps to keys 24, 29 and 34.
     */
    public void addarabicnote(int notenumber) {
        if (notenumber < 7)
        {
            freqMap.put(notenumber, arabMap.get(notenumber));
            tunechecked[notenumber] = true;
            freqMap.put(notenumber + 7, arabMap.get(notenumber + 7));
            tunechecked[notenumber + 7] = true;
            freqMap.put(notenumber + 14, arabMap.get(notenumber + 14));
            tunechecked[notenumber + 14] = true;
        }
        else
        {

            freqMap.put(notenumber + 15, arabMap.get(notenumber + 15));
            tunechecked[notenumber + 15] = true;
            freqMap.put(notenumber + 20, arabMap.get(notenumber + 20));
            tunechecked[notenumber + 20] = true;
            freqMap.put(notenumber + 25, arabMap.get(notenumber + 25));
            tunechecked[notenumber + 25] = true;
        }
        // Note 0 also covers the top C at key 21, the only key above the third octave.
        if (notenumber == 0) {
            freqMap.put(21, arabMap.get(21));
            tunechecked[21] = true;
        }
    }


    /**
     * Clears every flag, so a classic request reports no changed keys.
     */
    private void intialetune() {
        for (int i = 0; i < tunechecked.length; i++)
            tunechecked[i] = false;
    }

    /**
     * Within an octave each step up multiplies the factor by about 1.0594631, e.g. 1.0594631² ≈
     * 1.122462 for key 1. Each octave restarts at 1 because its keys play from a different sample,
     * chosen in setloaded.
     */
    public void setdefualt() {
        // C
        freqMap.put(0, 1f);
        freqMap.put(22, 1.0594631f);//c#
        freqMap.put(1, 1.122462f);//D
        freqMap.put(23, 1.1892071f); //D#
        freqMap.put(2, 1.2599211f);//E
        freqMap.put(3, 1.3348398f);  //F

        freqMap.put(24, 1.4142135f);//F#
        freqMap.put(4, 1.4983071f); //G
        freqMap.put(25, 1.587401f); //G#

        freqMap.put(5, 1.6817929f); //A
        freqMap.put(26, 1.7817974f); //A#

        // Key 6 is half of 1.8877486 because setloaded gives it the c5 sample, so it sounds just
        // below that sample's pitch.
        freqMap.put(6, 0.9438743f);// B
        // C
        freqMap.put(7, 1f);
        freqMap.put(27, 1.0594631f);
        freqMap.put(8, 1.122462f);//D
        freqMap.put(28, 1.1892071f); //D#
        freqMap.put(9, 1.2599211f);//E

        freqMap.put(10, 1.3348398f);  //F
        freqMap.put(29, 1.4142135f);//F#
        freqMap.put(11, 1.4983071f); //G

        freqMap.put(30, 1.587401f); //G#
        freqMap.put(12, 1.6817929f); //A
        freqMap.put(31, 1.7817974f); //A#
        freqMap.put(13, 1.8877486f);// B
        // C
        freqMap.put(14, 1f);
        freqMap.put(32, 1.0594631f);//c#
        freqMap.put(15, 1.122462f);//D
        freqMap.put(33, 1.1892071f); //D#
        freqMap.put(16, 1.2599211f);//E
        freqMap.put(17, 1.3348398f);  //F
        freqMap.put(34, 1.4142135f);//F#
        freqMap.put(18, 1.4983071f); //G
        freqMap.put(35, 1.587401f); //G#
        freqMap.put(19, 1.6817929f); //A
        freqMap.put(36, 1.7817974f); //A#
        freqMap.put(20, 1.8877486f);// B
        // C
        freqMap.put(21, 2f);
    }

    public void setArabicmap() {
        arabMap.put(0, 0.9719372f);
        arabMap.put(22, 1.0297315f);//c#
        arabMap.put(1, 1.0909625f);//D
        arabMap.put(23, 1.1558346f); //D#
        arabMap.put(2, 1.2245641f);//E
        arabMap.put(3, 1.2973804f);  //F

        arabMap.put(24, 1.3745267f);//F#
        arabMap.put(4, 1.4562603f); //G
        arabMap.put(25, 1.5428541f); //G#

        arabMap.put(5, 1.6345970f); //A
        arabMap.put(26, 1.7317951f); //A#

        arabMap.put(6, 0.9173865f);// B
        // C
        arabMap.put(7, 0.9719372f);
        arabMap.put(27, 1.0297315f);
        arabMap.put(8, 1.0909625f);//D
        arabMap.put(28, 1.1558346f); //D#
        arabMap.put(9, 1.2245641f);//E

        arabMap.put(10, 1.2973804f);  //F
        arabMap.put(29, 1.3745267f);//F#
        arabMap.put(11, 1.4562603f); //G

        arabMap.put(30, 1.5428541f); //G#
        arabMap.put(12, 1.6345970f); //A
        arabMap.put(31, 1.7317951f); //A#
        arabMap.put(13, 1.8347731f);// B
        // C
        arabMap.put(14, 0.9719372f);
        arabMap.put(32, 1.0297315f);//c#
        arabMap.put(15, 1.0909625f);//D
        arabMap.put(33, 1.1558346f); //D#
        arabMap.put(16, 1.2245641f);//E
        arabMap.put(17, 1.2973804f);  //F
        arabMap.put(34, 1.3745267f);//F#
        arabMap.put(18, 1.4562603f); //G
        arabMap.put(35, 1.5428541f); //G#
        arabMap.put(19, 1.6345970f); //A
        arabMap.put(36, 1.7317951f); //A#
        arabMap.put(20, 1.8347731f);// B
        // C
        arabMap.put(21, 1.9438744f);
    }

    /**
     * Rebuilt on each call. Position i matches index i of the list passed to getmap.
     */
    public List<String> getTunename() {
        tunename.clear();
        tunename.add("Default Classic");
        tunename.add("Oreintal Do");
        tunename.add("Oreintal Re");
        tunename.add("Oreintal Mi");
        tunename.add("Oreintal Fa");
        tunename.add("Oreintal Sol");
        tunename.add("Oreintal La");
        tunename.add("Oreintal Si");
        tunename.add("Oreintal Do#");
        tunename.add("Oreintal Re#");
        tunename.add("Oreintal Fa#");
        tunename.add("Oreintal Sol#");
        tunename.add("Oreintal La#");
        return tunename;
    }

    /**
     * Keys 0..5 and 22..26 use c4. Key 6, keys 7..13 and keys 27..31 use c5. Keys 14..21 and
     * 32..36 use c6.
     */
    public void setloaded(int c4, int c5, int c6) {
        loaded.put(0, c4);
        loaded.put(22, c4);//c#
        loaded.put(1, c4);//D
        loaded.put(23, c4); //D#
        loaded.put(2, c4);//E
        loaded.put(3, c4);  //F

        loaded.put(24, c4);//F#
        loaded.put(4, c4); //G
        loaded.put(25, c4); //G#

        loaded.put(5, c4); //A
        loaded.put(26, c4); //A#

        loaded.put(6, c5);// B
        // C
        loaded.put(7, c5);
        loaded.put(27, c5);
        loaded.put(8, c5);//D
        loaded.put(28, c5); //D#
        loaded.put(9, c5);//E

        loaded.put(10, c5);  //F
        loaded.put(29, c5);//F#
        loaded.put(11, c5); //G

        loaded.put(30, c5); //G#
        loaded.put(12, c5); //A
        loaded.put(31, c5); //A#
        loaded.put(13, c5);// B
        // C
        loaded.put(14, c6);
        loaded.put(32, c6);//c#
        loaded.put(15, c6);//D
        loaded.put(33, c6); //D#
        loaded.put(16, c6);//E
        loaded.put(17, c6);  //F
        loaded.put(34, c6);//F#
        loaded.put(18, c6); //G
        loaded.put(35, c6); //G#
        loaded.put(19, c6); //A
        loaded.put(36, c6); //A#
        loaded.put(20, c6);// B
        // C
        loaded.put(21, c6);
    }

    /**
     * Must be called after setloaded with a key from 0..36. Otherwise get returns null, and
     * unboxing it to int throws NullPointerException.
     */
    public int getloaded(int i) {
        return loaded.get(i);
    }
}
