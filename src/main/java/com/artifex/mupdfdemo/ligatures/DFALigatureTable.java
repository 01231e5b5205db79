/*
 * Builds a finite automaton from a raw text resource that recognises sequences of character codes
 * forming a ligature, and answers lookups against it. LigatureFileLine parses each valid resource
 * line into a ligature code, an optional position and a bracketed list of composed codes.
 * buildTables threads that list through dfaTable from START_STATE, sharing existing prefixes, and
 * records the ligature on the state reached last. connectDFA then adds transitions so matching can
 * continue from a state reached mid-sequence. init must run once before instance returns a table;
 * a caller then walks input with getNextAppropriateState and checks isFinalState or getFinalInput
 * at each step.
 */
package com.artifex.mupdfdemo.ligatures;

import android.content.Context;
import android.util.Pair;

import com.artifex.mupdfdemo.R;
import com.artifex.mupdfdemo.converter.StringConverter;
import com.artifex.utils.FileReader;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DFALigatureTable {

    /**
     * Shared table created by init; instance returns null until then.
     */
    private static DFALigatureTable dfaTableObject;

    /**
     * States created by fillTransitionData are at least 1001, so this id never collides with them.
     */
    public final Integer START_STATE = 1;
    //key: (state, input) -> value: state
    private HashMap<Pair<Integer, InputValue>, Integer> dfaTable;
    //key: state -> value: final ligature
    private HashMap<Integer, Ligature> dfaFinalStatesTable;
    //key: ligature input -> value: composed inputs
    private HashMap<InputValue, InputValue[]> ligatureMapping;
    /**
     * Ligature codes in file order, one entry per valid line, so a code listed on several lines
     * appears several times.
     */
    private ArrayList<InputValue> ligaturesValues;
    //key: state -> value: outgoing edge inputs
    private HashMap<Integer, ArrayList<InputValue>> stateEdgesValues;
    //key: input value -> input leads to state
    private HashMap<InputValue, ArrayList<Integer>> inputToStates;


    /**
     * The tables must be fully built before connectDFA runs, since it reads the edge and input
     * indexes that buildTables fills.
     */
    private DFALigatureTable(Context ctx) {
        BufferedReader ligatureInputsBufferedReader = FileReader.getBufferReaderFromRaw(ctx, R.raw.ligature_table);
        buildTables(ligatureInputsBufferedReader);
        //Important step to connect DFA table and avoid dead states
        connectDFA(START_STATE);
    }


    public static DFALigatureTable instance() {
        return dfaTableObject;
    }

    /**
     * Only the first call reads the resource; later calls keep the existing table even when given
     * a different Context.
     */
    public static void init(Context ctx) {
        if (dfaTableObject == null) {
            dfaTableObject = new DFALigatureTable(ctx);
        }
    }

    private void initTables() {
        dfaTable = new HashMap<>();
        dfaFinalStatesTable = new HashMap<>();
        ligatureMapping = new HashMap<>();
        ligaturesValues = new ArrayList<>();
        stateEdgesValues = new HashMap<>();
        inputToStates = new HashMap<>();
    }

    /**
     * Follows the transition from activeState; when none exists, matching restarts from
     * START_STATE with the same input, and falls back to START_STATE itself if that also fails.
     * Example: if activeState has no edge on input X but START_STATE does, the result is
     * START_STATE's X child, so X begins a new candidate sequence instead of being dropped.
     */
    public Integer getNextAppropriateState(Integer activeState, InputValue inputValue) {
        Integer nextState = getNextState(activeState, inputValue);
        if (nextState == null) {
            nextState = getNextState(START_STATE, inputValue);
            nextState = nextState != null ? nextState : START_STATE;
        }

        return nextState;
    }

    public boolean isFinalState(Integer state) {
        if (dfaFinalStatesTable.containsKey(state)) {
            return true;
        }
        return false;
    }

    /**
     * Returns null for non-final states; the Ligature can hold one value per position when several
     * lines share a sequence.
     */
    public Ligature getFinalInput(Integer state) {
        return isFinalState(state) ? dfaFinalStatesTable.get(state) : null;
    }

    public ArrayList<InputValue> getLigaturesValues() {
        return ligaturesValues;
    }

    /**
     * Each valid line is walked from START_STATE through its composed inputs, and the state
     * reached after the last input becomes final for that line's ligature. An IOException stops
     * reading and leaves the tables holding only the lines processed before it.
     */
    private void buildTables(BufferedReader ligatureInputsBufferReader) {
        initTables();
        String line;
        // lineIndex counts every line read, skipped ones included, so state ids follow the file's
        // line index.
        int lineIndex = 0;

        try (BufferedReader reader = ligatureInputsBufferReader) {
            while ((line = reader.readLine()) != null) {
                LigatureFileLine ligatureFileLine = LigatureFileLine.from(line);
                if (ligatureFileLine != null) {
                    Integer lastState = START_STATE;

                    // lastState carries the state from one input to the next, so consecutive
                    // inputs chain into a single path.
                    for (int j = 0, max = ligatureFileLine.composedInputValues.length; j < max; j++) {
                        lastState = fillTransitionData(ligatureFileLine.composedInputValues[j], lastState, lineIndex, j);
                    }

                    addFinalInputState(lastState, ligatureFileLine.ligaturePosition,
                            ligatureFileLine.ligatureValue, ligatureFileLine.ligatureLength);
                    addLigatureMapping(ligatureFileLine.ligatureValue, ligatureFileLine.composedInputValues);
                    addLigatureValue(ligatureFileLine.ligatureValue);
                }
                lineIndex++;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reuses an existing transition so lines with a common prefix share states, like a trie;
     * otherwise creates a state id from the line and input indexes. Example: the third input of
     * line index 4 gets (4+1)*1000+(2+1)=5003. Ids from different lines stay distinct as long as
     * each line has fewer than 1000 inputs.
     */
    private Integer fillTransitionData(InputValue composedInput, Integer activeState, int lineIndex, int inputIndex) {
        Integer newState;
        Pair<Integer, InputValue> transition = generateTransition(activeState, composedInput);
        if (dfaTable.containsKey(transition)) {
            newState = dfaTable.get(transition);
        } else {
            newState = (lineIndex + 1) * 1000 + (inputIndex + 1);
            dfaTable.put(transition, newState);
            // Both indexes are updated only for newly created transitions; connectDFA relies on
            // them to find a state's outgoing inputs and every state an input leads to.
            addEdgeValue(activeState, composedInput);
            addInputLeadsToState(composedInput, newState);
        }
        return newState;
    }

    private void addEdgeValue(Integer activeState, InputValue composedInput) {
        if (stateEdgesValues.containsKey(activeState)) {
            stateEdgesValues.get(activeState).add(composedInput);
        } else {
            ArrayList<InputValue> inputs = new ArrayList<>();
            inputs.add(composedInput);
            stateEdgesValues.put(activeState, inputs);
        }
    }

    private void addInputLeadsToState(InputValue composedInput, Integer state) {
        if (inputToStates.containsKey(composedInput)) {
            inputToStates.get(composedInput).add(state);
        } else {
            ArrayList<Integer> states = new ArrayList<>();
            states.add(state);
            inputToStates.put(composedInput, states);
        }
    }

    /**
     * Two lines with the same composed sequence end on the same state; the second line only adds
     * its position's value, and the length set by the first line is kept.
     */
    private void addFinalInputState(Integer state, Ligature.Position pos, InputValue input, Integer length) {
        if (dfaFinalStatesTable.containsKey(state)) {
            Ligature ligature = dfaFinalStatesTable.get(state);
            ligature.putValue(pos, input);
        } else {
            Ligature ligature = new Ligature();
            ligature.length = length;
            ligature.putValue(pos, input);
            dfaFinalStatesTable.put(state, ligature);
        }
    }


    /**
     * A later line with the same ligature code replaces the earlier composed list.
     */
    private void addLigatureMapping(InputValue ligatureValue, InputValue[] composedCharacters) {
        ligatureMapping.put(ligatureValue, composedCharacters);
    }

    private void addLigatureValue(InputValue inputValue) {
        ligaturesValues.add(inputValue);
    }

    public InputValue[] getComposedCharacters(InputValue ligatureInput) {
        return ligatureMapping.get(ligatureInput);
    }

    /**
     * For every input leaving startPoint, finds that input's child state and every other state the
     * same input leads to, then merges the child's outgoing transitions into each of them.
     * Afterwards, a state entered by input X in the middle of one sequence can also continue along
     * the paths that a sequence starting with X would take.
     */
    private void connectDFA(Integer startPoint) {
        ArrayList<InputValue> inputEdges = stateEdgesValues.get(startPoint);
        for (InputValue edge : inputEdges) {
            Integer startState = dfaTable.get(generateTransition(startPoint, edge));
            ArrayList<Integer> deadEndStates = inputToStates.get(edge);

            for (Integer deadEndState : deadEndStates) {
                if (!startState.equals(deadEndState)) {
                    connectState(startState, deadEndState);
                }
            }
        }
    }

    /**
     * Copies each of startState's transitions onto deadEndState where that input is missing; where
     * deadEndState already has the input, recurses on the two target states so their subtrees
     * merge the same way. A state with no outgoing edges has nothing to copy.
     */
    private void connectState(Integer startState, Integer deadEndState) {
        ArrayList<InputValue> inputs = stateEdgesValues.get(startState);
        if (inputs != null) {
            for (InputValue input : inputs) {
                Pair<Integer, InputValue> startElement = generateTransition(startState, input);
                Pair<Integer, InputValue> deadEndElement = generateTransition(deadEndState, input);
                Integer startElVal = dfaTable.get(startElement);

                if (!dfaTable.containsKey(deadEndElement)) {
                    dfaTable.put(deadEndElement, startElVal);
                } else {
                    connectState(startElVal, dfaTable.get(deadEndElement));
                }
            }
        }
    }

    private Integer getNextState(Integer activeState, InputValue value) {
        Pair<Integer, InputValue> transition = generateTransition(activeState, value);
        return dfaTable.containsKey(transition) ? dfaTable.get(transition) : null;
    }

    /**
     * android.util.Pair compares and hashes both members, so every table lookup depends on
     * InputValue.equals and hashCode.
     */
    private Pair<Integer, InputValue> generateTransition(Integer activeState, InputValue value) {
        return new Pair<>(activeState, value);
    }

    /**
     * Final-state payload: ligature codes keyed by position, plus the number of composed inputs.
     */
    public static class Ligature {
        private HashMap<Position, InputValue> ligatureValues = new HashMap<>();
        public int length;

        public void putValue(Position position, InputValue value) {
            ligatureValues.put(position, value);
        }

        public InputValue getValue(Position position) {
            return ligatureValues.get(position);
        }

        public Collection<InputValue> values() {
            return ligatureValues.values();
        }

        public enum Position {
            INITIAL,
            MEDIAL,
            FINAL,
            ISOLATED,
            DEFAULT,
            UNDEFINED;

            /**
             * Matching is exact after trimming; any other string, including "DEFAULT", maps to
             * UNDEFINED.
             */
            public static Position from(String val) {
                Position position = UNDEFINED;
                switch (val.trim()) {
                    case "INITIAL":
                        position = INITIAL;
                        break;
                    case "MEDIAL":
                        position = MEDIAL;
                        break;
                    case "FINAL":
                        position = FINAL;
                        break;
                    case "ISOLATED":
                        position = ISOLATED;
                        break;
                }
                return position;
            }
        }
    }

    public static class InputValue {
        public String hex;
        public String text;

        /**
         * For hex input, the hex is normalised with adaptHexInput and the text is converted from
         * the raw hex; text input is converted the other way, so both fields are always filled.
         */
        private InputValue(String value, boolean fromHex) {
            if (fromHex) {
                this.hex = adaptHexInput(value);
                this.text = StringConverter.convertHexToString(value);
            } else {
                this.hex = adaptHexInput(StringConverter.convertStringToHex(value));
                this.text = value;
            }
        }

        /**
         * Two values are equal when either their text or their normalised hex matches.
         */
        @Override
        public boolean equals(Object obj) {
            InputValue inputValue = (InputValue) obj;
            return inputValue.text.equals(this.text) || inputValue.hex.equals(this.hex);
        }

        /**
         * Parses the normalised hex as a base-16 number, so values with the same hex get the same
         * hash.
         */
        @Override
        public int hashCode() {
            return Integer.parseInt(this.hex, 16);
        }

        public static InputValue fromHex(String hexString) {
            return new InputValue(hexString, true);
        }

        public static InputValue fromText(String text) {
            return new InputValue(text, false);
        }

        public static InputValue fromChar(char ch) {
            return fromText(Character.toString(ch));
        }

        /**
         * Adds a single leading zero when the input is shorter than four characters, then
         * upper-cases it, so "abc" becomes "0ABC" and "1f" becomes "01F".
         */
        private String adaptHexInput(String inputHex) {
            String adaptedHex = inputHex;
            if (inputHex.length() < 4) {
                adaptedHex = "0" + adaptedHex;
            }

            return adaptedHex.toUpperCase();
        }
    }

    public static class LigatureFileLine {
        private static final String PATTERN_BETWEEN_BRACES = "\\[(.*?)\\]";
        /**
         * The position keyword is matched against the raw line, which still has its spaces, so it
         * must follow whitespace there.
         */
        private static final String PATTERN_LIGATURE_POSITION = "\\s+(INITIAL|MEDIAL|FINAL|ISOLATED)\\b";
        private String line;
        public InputValue[] composedInputValues;
        public InputValue ligatureValue;
        public Integer ligatureLength;
        public Ligature.Position ligaturePosition;
        private static Pattern composedCharactersPattern = Pattern.compile(PATTERN_BETWEEN_BRACES);
        private static Pattern ligaturePositionPattern = Pattern.compile(PATTERN_LIGATURE_POSITION);

        /**
         * Returns null for lines that fail isValid, and buildTables skips those.
         */
        public static LigatureFileLine from(String line) {
            if (isValid(line)) {
                return new LigatureFileLine(line);
            }
            return null;
        }

        private LigatureFileLine(String line) {
            this.line = line;
            ligatureValue = getLigatureValue();
            ligaturePosition = getLigaturePosition();
            composedInputValues = getComposedInputValues();
            ligatureLength = composedInputValues.length;
        }

        /**
         * Takes the part after the colon and reads its first bracketed group as comma-separated
         * hex codes; the result is null if no brackets are found.
         */
        private InputValue[] getComposedInputValues() {
            InputValue[] composedInputValues = null;
            String composedInputsLine = filterLine().split(":")[1];
            Matcher matcher = composedCharactersPattern.matcher(composedInputsLine);
            if (matcher.find()) {
                String[] inputArray = matcher.group(1).split(",");
                composedInputValues = new InputValue[inputArray.length];
                int index = 0;

                for (String hexInput : inputArray) {
                    composedInputValues[index++] = InputValue.fromHex(hexInput);
                }
            }
            return composedInputValues;
        }

        /**
         * Returns null when the line names no position; group(0) includes the leading whitespace,
         * which Position.from trims.
         */
        private Ligature.Position getLigaturePosition() {
            Matcher matcher = ligaturePositionPattern.matcher(line);
            if (matcher.find()) {
                return Ligature.Position.from(matcher.group(0));
            } else {
                return null;
            }
        }

        private InputValue getLigatureValue() {
            String ligatureValueLine = filterLine().split(":")[0];
            return InputValue.fromHex(ligatureValueLine);
        }


        private static boolean isValid(String line) {
            // A line is usable when it is non-empty and, after filtering, splits on ':' into
            // exactly two parts.
            return line != null && !line.equals("") && filterLine(line).split(":").length == 2;
        }

        /**
         * Removes every space and every "0x", then drops everything from "//" onward. Example:
         * "0x1 : [0x2, 0x3] FINAL // x" becomes "1:[2,3]FINAL".
         */
        private static String filterLine(String line) {
            return line.replaceAll(" ", "")
                    .replaceAll("0x", "").split("//")[0];
        }

        private String filterLine() {
            return filterLine(this.line);
        }
    }
}
