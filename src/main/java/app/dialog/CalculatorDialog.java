/*
 * Runs a button-driven calculator inside a dialog. Key presses edit an expression string in an
 * EditText using display symbols (×, ÷, +, −). A TextWatcher re-evaluates that string with exp4j
 * after every change, keeping the latest good result in currentValue and showing it in the result
 * label, formatted as currency when a currency is given. The field starts with the caller's value,
 * and the first key press either replaces it or extends it, tracked by firstInput. OK hands
 * currentValue to CalculatorCallback, and OK or Cancel closes the dialog.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import net.objecthunter.exp4j.ExpressionBuilder;
import vn.rensaza.rensaza_rebarmaster.R;
import vn.rensaza.rensaza_rebarmaster.Utils.AppUtils;

/**
 * The dialog itself is the click listener for every keypad button, so all key handling runs
 * through onClick by view id; OK and Cancel have their own listeners.
 */
public class CalculatorDialog extends Dialog implements View.OnClickListener {

    private ImageButton plusButton;
    private ImageButton minusButton;
    private ImageButton multiplyButton;
    private ImageButton divideButton;
    private ImageButton deleteButton;
    private ImageButton bracketButton;
    private ImageButton equalsButton;
    private Button negateButton;
    private Button decimalButton;

    private EditText inputField;
    private TextView resultLabel;

    private Button clearButton;

    private TextView calcLabel;
    private TextView currencyLabel;

    private Button okButton;
    private Button cancelButton;

    private Button digitButton0;
    private Button digitButton1;
    private Button digitButton2;
    private Button digitButton3;
    private Button digitButton4;
    private Button digitButton5;
    private Button digitButton6;
    private Button digitButton7;
    private Button digitButton8;
    private Button digitButton9;


    private int position;
    private String code;
    /**
     * Last value exp4j produced for the expression. The constructor seeds it with the caller's
     * value, and a failed evaluation resets it to initialValue rather than keeping the previous
     * result.
     */
    private double currentValue;
    /**
     * Fallback restored by evaluate whenever exp4j throws.
     */
    private double initialValue;
    /**
     * May be null: then the currency label is hidden and results are shown with String.valueOf
     * instead of AppUtils.formatCurrency.
     */
    private String currency;
    private CalculatorCallback callback;

    /**
     * True until the first key press. At that press the pre-filled value is either cleared
     * (digits, sign, clear, bracket) or kept so it can be extended (operators, delete, equals,
     * decimal point).
     */
    private boolean firstInput = true;

    public CalculatorDialog(Context context, String currency, String calcLabel, double value, int position, String code, CalculatorCallback callback) {
        super(context);
        this.currency = currency;
        this.position = position;
        this.code = code;
        this.initialValue = value;
        this.callback = callback;

        // Bắt đầu setup
        setContentView(R.layout.dialog_calculator);
        // Views must be bound after setContentView and before anything touches them; the calls
        // below all depend on these fields.
        bindViews();
        this.calcLabel.setText(calcLabel);
        setupCurrency();
        setupClickListeners();

        // Thiết lập input field
        this.inputField.setRawInputType(InputType.TYPE_NULL);
        this.inputField.addTextChangedListener(inputWatcher);
        // The watcher is attached before this setText, so the caller's value is evaluated at once
        // and appears in the result label.
        this.inputField.setText(String.valueOf(value));
        // Select-all keeps the initial value highlighted until clearOnFirstInput turns it off.
        this.inputField.setSelectAllOnFocus(true);
        currentValue = value;

        //setup button
        setupActionListeners();
    }
    private void setupClickListeners() {
        // Thiết lập xử lý khi bấm các phím số
        this.digitButton0.setOnClickListener(this);
        this.digitButton1.setOnClickListener(this);
        this.digitButton2.setOnClickListener(this);
        this.digitButton3.setOnClickListener(this);
        this.digitButton4.setOnClickListener(this);
        this.digitButton5.setOnClickListener(this);
        this.digitButton6.setOnClickListener(this);
        this.digitButton7.setOnClickListener(this);
        this.digitButton8.setOnClickListener(this);
        this.digitButton9.setOnClickListener(this);
        this.decimalButton.setOnClickListener(this);

        // Thiết lập xử lý khi bấm các phím tính toán
        this.negateButton.setOnClickListener(this);
        this.clearButton.setOnClickListener(this);
        this.plusButton.setOnClickListener(this);
        this.multiplyButton.setOnClickListener(this);
        this.minusButton.setOnClickListener(this);
        this.divideButton.setOnClickListener(this);
        this.deleteButton.setOnClickListener(this);
        this.equalsButton.setOnClickListener(this);

        // Thiết lập xử lý khi bấm các phím điều khiển

        this.deleteButton.setOnClickListener(this);
        this.bracketButton.setOnClickListener(this);
    }

    /**
     * Starts a negative operand by rewriting the first character of the last operand as "(−" plus
     * that character, leaving the bracket open. The operand start is one past the right-most of
     * the four operator symbols. Adding 1 to lastIndexOf turns a missing symbol into 0. Example:
     * "12+34" gives lastIndexAdd 3 and the others 0, so startIndex is 3 and the text becomes
     * "12+(−34". With no operator all four are 0, no branch wins, startIndex stays 0, and "34"
     * becomes "(−34".
     */
    private void negateLastOperand() {
        // On empty input only "(−" is inserted, for the next digit to follow; input ending in an
        // operator, bracket or "." is left unchanged.
        if (isInputEmpty()) {
            appendText("(−");
        } else if (endsWithDigit() && !endsWithOperator()) {
            // Tìm vị trí đầu của toán hạng cuối cùng
            int startIndex = 0;
            int lastIndexMultiply = getInputText().lastIndexOf("×") + 1;
            int lastIndexAdd = getInputText().lastIndexOf("+") + 1;
            int lastIndexMinus = getInputText().lastIndexOf("−") + 1;
            int lastIndexDivide = getInputText().lastIndexOf("÷") + 1;

            if (lastIndexMultiply > lastIndexAdd && lastIndexMultiply > lastIndexMinus && lastIndexMultiply > lastIndexDivide) {
                startIndex = lastIndexMultiply;
            } else if (lastIndexAdd > lastIndexMultiply && lastIndexAdd > lastIndexMinus && lastIndexAdd > lastIndexDivide) {
                startIndex = lastIndexAdd;
            } else if (lastIndexMinus > lastIndexAdd && lastIndexMinus > lastIndexMultiply && lastIndexMinus > lastIndexDivide) {
                startIndex = lastIndexMinus;
            } else if (lastIndexDivide > lastIndexMultiply && lastIndexDivide > lastIndexMinus && lastIndexDivide > lastIndexAdd) {
                startIndex = lastIndexDivide;
            }

            // Lưu toán hạng và xử lý dấu
            String operandStart = String.valueOf(getInputText().charAt(startIndex));
            replaceCharAt("(−" + operandStart, startIndex);
        }
    }

    private void dismissDialog() {cancel();}
    /**
     * Replaces the single character at start with insertion, which may be longer, so the text
     * grows by insertion.length() - 1.
     */
    private void replaceCharAt(String insertion, int start) {
        inputField.getText().replace(start, start + 1, insertion);
    }

    /**
     * Called with false on every text change and with true by the equals key. The true case also
     * writes the result back into the field, and that setText fires the watcher again on the plain
     * number. Empty input or a trailing operator clears the label but keeps currentValue, so the
     * last good value survives. Any exception from exp4j resets currentValue to initialValue and
     * leaves the label as it was.
     */
    private void evaluate(boolean showResult) {
        String input = getInputText();
        try {
            if (isInputEmpty() || endsWithOperator()) {
                resultLabel.setText("");
            } else {
                // Display symbols are mapped to ASCII operators before the string goes to exp4j. For
                // example, "2×(−3)" becomes "2*(-3)".
                input = input.contains("÷") ? input.replaceAll("÷", "/") : input;
                input = input.contains("×") ? input.replaceAll("×", "*") : input;
                input = input.contains("+") ? input.replaceAll("\\u002B", "+") : input;
                input = input.contains("−") ? input.replaceAll("−", "-") : input;

                currentValue = new ExpressionBuilder(input).build().evaluate();
                resultLabel.setText((this.currency == null) ? String.valueOf(currentValue)
                        : AppUtils.formatCurrency(currentValue, this.currency));
                if (showResult) inputField.setText(String.valueOf(currentValue));
            }
        } catch (Exception e) {
            currentValue = initialValue;
        }
    }
    /**
     * Appends at the end of the text whatever the cursor position, so every key handler builds the
     * expression strictly left to right.
     */
    private void appendText(String insertion) {
        inputField.getText().append(insertion);
    }
    /**
     * Acts once, on the first key press. With clearInput true the pre-filled value is erased; in
     * both cases select-all is switched off and firstInput cleared. Example: opened with 12.0,
     * pressing 7 gives "7", while pressing + gives "12.0+".
     */
    private void clearOnFirstInput(boolean clearInput) {
        if (firstInput) {
            if (clearInput) clearInput();
            inputField.setSelectAllOnFocus(false);
            firstInput = false;
        }
    }

    /**
     * Unlike endsWithOperator, this also counts brackets as boundaries; canAddDecimal relies on
     * that to stop its backward scan at "(" or ")".
     */
    private boolean isOperator(String character) {
        return character.equals("(") || character.equals(")") || character.equals("+") || character.equals("−") || character.equals("×") || character.equals("÷");
    }
    /**
     * Returns open minus close brackets over the whole string, so a positive result means brackets
     * are still open. Example: "(2×(3+1)" gives 2 − 1 = 1.
     */
    private int bracketBalance(String equation) {
        int openBrackets = 0;
        int closeBrackets = 0;

        for (int i = 0; i < equation.length(); i++) {
            if (equation.substring(i, i + 1).equals("(")) {
                openBrackets++;
            } else if (equation.substring(i, i + 1).equals(")")) {
                closeBrackets++;
            }
        }

        return openBrackets - closeBrackets;
    }

    /**
     * Must run after setContentView, since each lookup searches the inflated dialog_calculator
     * layout.
     */
    private void bindViews() {
        Log.d("Dialog_Calculator", "MapControl: ");
        this.calcLabel = findViewById(R.id.tv_cal_label);
        this.inputField = findViewById(R.id.input);
        this.resultLabel = findViewById(R.id.result);
        this.currencyLabel = findViewById(R.id.tv_cur);

        this.digitButton0 = findViewById(R.id.but0);
        this.digitButton1 = findViewById(R.id.but1);
        this.digitButton2 = findViewById(R.id.but2);
        this.digitButton3 = findViewById(R.id.but3);
        this.digitButton4 = findViewById(R.id.but4);
        this.digitButton5 = findViewById(R.id.but5);
        this.digitButton6 = findViewById(R.id.but6);
        this.digitButton7 = findViewById(R.id.but7);
        this.digitButton8 = findViewById(R.id.but8);
        this.digitButton9 = findViewById(R.id.but9);

        this.plusButton = findViewById(R.id.butplus);
        this.minusButton = findViewById(R.id.butmin);
        this.multiplyButton = findViewById(R.id.butmult);
        this.divideButton = findViewById(R.id.butdivi);
        this.deleteButton = findViewById(R.id.butdelet);
        this.bracketButton = findViewById(R.id.butbra);
        this.negateButton = findViewById(R.id.butsin);
        this.clearButton = findViewById(R.id.butc);
        this.equalsButton = findViewById(R.id.butequl);
        this.decimalButton = findViewById(R.id.butv);

        this.okButton = findViewById(R.id.btn_cal_ok);
        this.cancelButton = findViewById(R.id.btn_cal_cancel);
    }
    /**
     * Overwrites the final character. The text must be non-empty, and callers ensure this through
     * isZero, endsWithOperator or isInputEmpty first.
     */
    private void replaceLastChar(String character) {
        inputField.getText().replace(getInputText().length() - 1, getInputText().length(), character);
    }

    /**
     * Re-evaluates on every edit, including programmatic ones from the key handlers and from
     * evaluate(true), so the result label tracks the expression live.
     */
    TextWatcher inputWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            evaluate(false);
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Each key first calls clearOnFirstInput: true where the key starts a fresh entry, false where
     * it should extend the pre-filled value.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.but0:
                clearOnFirstInput(true);
                // A lone "0" is not extended, so "00" cannot be entered. After ")" a "×" is
                // inserted first as implicit multiplication.
                if (!isZero()) {
                    appendText(endsWithCloseBracket() ? "×0" : "0");
                    firstInput = false;
                }
                break;
            // Digits 1 to 9 share one pattern. A lone "0" is replaced rather than followed, giving
            // "5" and not "05". After ")" an implicit "×" is added, so "(2+3)" becomes "(2+3)×5".
            case R.id.but1:
                clearOnFirstInput(true);
                if (isZero()) {
                    replaceLastChar("1");
                } else if (endsWithCloseBracket()) {
                    appendText("×1");
                } else {
                    appendText("1");
                }
                break;
            case R.id.but2:
                clearOnFirstInput(true);
                if (isZero()) {
                    replaceLastChar("2");
                } else if (endsWithCloseBracket()) {
                    appendText("×2");
                } else {
                    appendText("2");
                }
                break;
            case R.id.but3:
                clearOnFirstInput(true);
                if (isZero()) {
                    replaceLastChar("3");
                } else if (endsWithCloseBracket()) {
                    appendText("×3");
                } else {
                    appendText("3");
                }
                break;
            case R.id.but4:
                clearOnFirstInput(true);
                if (isZero()) {
                    replaceLastChar("4");
                } else if (endsWithCloseBracket()) {
                    appendText("×4");
                } else {
                    appendText("4");
                }
                break;
            case R.id.but5:
                clearOnFirstInput(true);
                if (isZero()) {
                    replaceLastChar("5");
                } else if (endsWithCloseBracket()) {
                    appendText("×5");
                } else {
                    appendText("5");
                }
                break;
            case R.id.but6:
                clearOnFirstInput(true);
                if (isZero()) {
                    replaceLastChar("6");
                } else if (endsWithCloseBracket()) {
                    appendText("×6");
                } else {
                    appendText("6");
                }
                break;
            case R.id.but7:
                clearOnFirstInput(true);
                if (isZero()) {
                    replaceLastChar("7");
                } else if (endsWithCloseBracket()) {
                    appendText("×7");
                } else {
                    appendText("7");
                }
                break;
            case R.id.but8:
                clearOnFirstInput(true);
                if (isZero()) {
                    replaceLastChar("8");
                } else if (endsWithCloseBracket()) {
                    appendText("×8");
                } else {
                    appendText("8");
                }
                break;
            case R.id.but9:
                clearOnFirstInput(true);
                if (isZero()) {
                    replaceLastChar("9");
                } else if (endsWithCloseBracket()) {
                    appendText("×9");
                } else {
                    appendText("9");
                }
                break;

            case R.id.butsin:
                clearOnFirstInput(true);
                negateLastOperand();
                break;
            case R.id.butc:
                clearOnFirstInput(true);
                clearInput();
                break;
            // Plus does nothing on empty input, and a trailing operator is swapped rather than
            // stacked, so "5×" becomes "5+".
            case R.id.butplus:
                clearOnFirstInput(false);
                if (!isInputEmpty()) {
                    if (endsWithOperator()) {
                        replaceLastChar("+");
                    } else {
                        appendText("+");
                    }
                }
                break;

            // Multiply and divide do not follow a sign that begins an operand ("(−", "(+" or a
            // lone sign) and do not follow "(", so they never build forms like "(×". Any other
            // trailing operator is swapped, as for plus.
            case R.id.butmult:
                clearOnFirstInput(false);
                if (!isInputEmpty()) {
                    if (endsWithOperator()) {
                        if (!isDanglingOperator()) {
                            replaceLastChar("×");
                        }
                    } else if (!endsWithDigit() && endsWithOpenBracket()) {
                        // Do nothing
                    } else {
                        appendText("×");
                    }
                }
                break;
            // Minus is allowed on empty input, where it starts a negative number; a trailing
            // operator is replaced, so "5+" becomes "5−".
            case R.id.butmin:
                clearOnFirstInput(false);
                if (endsWithOperator()) {
                    replaceLastChar("−");
                } else {
                    appendText("−");
                }
                break;

            case R.id.butdivi:
                clearOnFirstInput(false);
                if (!isInputEmpty()) {
                    if (endsWithOperator()) {
                        if (!isDanglingOperator()) {
                            replaceLastChar("÷");
                        }
                    } else if (!endsWithDigit() && endsWithOpenBracket()) {
                        // Do nothing
                    } else {
                        appendText("÷");
                    }
                }
                break;

            case R.id.butdelet:
                // Passing false keeps the pre-filled value, so a first delete trims its last
                // character instead of clearing it.
                clearOnFirstInput(false);
                deleteLast();
                break;

            case R.id.butbra:
                clearOnFirstInput(true);
                handleBracket();
                break;

            case R.id.butequl:
                // Pressed first, equals keeps the initial value and re-shows the same number.
                clearOnFirstInput(false);
                evaluate(true);
                break;
            case R.id.butv:
                clearOnFirstInput(false);
                appendDecimalPoint();
                break;
        }
    }

    /**
     * One key both opens and closes brackets. After a digit or ")" it closes when brackets are
     * unbalanced; when they are balanced it opens with an implicit "×". Example: "(2+3" becomes
     * "(2+3)", while "7" becomes "7×(". Input ending in "." matches no branch and is left
     * unchanged.
     */
    private void handleBracket() {
        if (isInputEmpty() || endsWithOpenBracket()) {
            appendText("(");
        } else if (endsWithDigit() || endsWithCloseBracket()) {
            if (bracketsBalanced()) {
                appendText("×(");
            } else {
                appendText(")");
            }
        } else if (endsWithOperator()) {
            appendText("(");
        }
    }
    private void clearInput() {
        inputField.getText().clear();
    }
    /**
     * Removes one trailing character; on empty text the clear changes nothing.
     */
    private void deleteLast() {
        if (!isInputEmpty()) {
            inputField.getText().delete(getInputText().length() - 1, getInputText().length());
        } else {
            clearInput();
        }
    }
    /**
     * True when the text ends in a sign that starts an operand ("(−" or "(+"), or is only a lone
     * "+" or "−". Multiply and divide use this to avoid turning such a sign into "(×" or "×".
     */
    private boolean isDanglingOperator() {
        if (getInputText().endsWith("(−")) {
            return true;
        } else if (getInputText().endsWith("(+")) {
            return true;
        } else if (getInputText().equals("+") && getInputText().length() == 1) {
            return true;
        } else return getInputText().equals("−") && getInputText().length() == 1;
    }
    /**
     * Adds "." after a digit only when the current number has none yet. Adds "0." where a number
     * is about to start (empty, after an operator or "("), so "5+" becomes "5+0.". After ")" or
     * "." nothing is added.
     */
    private void appendDecimalPoint() {
        String decimalString;
        if (endsWithDigit()) {
            if (!canAddDecimal()) {
                return;
            }
            decimalString = ".";
        } else if (isInputEmpty() || endsWithOperator() || endsWithOpenBracket()) {
            decimalString = "0.";
        } else {
            return;
        }
        appendText(decimalString);
    }
    // Helper methods
    private boolean endsWithDigit() {
        String input = getInputText();
        return input.endsWith("0") || input.endsWith("1") || input.endsWith("2") ||
                input.endsWith("3") || input.endsWith("4") || input.endsWith("5") ||
                input.endsWith("6") || input.endsWith("7") || input.endsWith("8") ||
                input.endsWith("9");
    }
    /**
     * Only the four arithmetic symbols count here; brackets are handled by their own checks.
     */
    private boolean endsWithOperator() {
        return getInputText().endsWith("+") || getInputText().endsWith("−") || getInputText().endsWith("÷") || getInputText().endsWith("×");
    }
    private boolean endsWithOpenBracket() {
        return getInputText().endsWith("(");
    }
    private String getInputText() {
        return inputField.getText().toString();
    }
    private boolean bracketsBalanced() {
        return bracketBalance(getInputText()) == 0;
    }
    /**
     * Scans backwards through the last number: a "." met before any operator or bracket means the
     * number already has one. Example: "1.5+2" meets "+" first and returns true, while "1.52"
     * meets "." and returns false. Text with neither returns true.
     */
    private boolean canAddDecimal() {
        String input = getInputText();
        for (int i = input.length() - 1; i >= 0; i--) {
            String character = input.substring(i, i + 1);
            if (character.equals(".")) {
                return false;
            }
            if (isOperator(character)) {
                return true;
            }
        }
        return true;
    }
    private boolean isInputEmpty() {
        return getInputText().isEmpty();
    }
    /**
     * True only for the exact text "0", the one case where a new digit replaces the last character
     * instead of appending.
     */
    private boolean isZero() {
        return getInputText().length() == 1 && getInputText().equals("0");
    }
    private boolean endsWithCloseBracket() {
        return getInputText().endsWith(")");
    }

    private void setupActionListeners() {
        this.okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reports the last successful evaluation, which can differ from the visible text.
                // For example, after "5+" the value is still 5. position and code are passed back
                // unchanged.
                CalculatorDialog.this.callback.onCalculated(position, code, currentValue);
                CalculatorDialog.this.dismissDialog();
            }
        });

        // Cancel closes without calling the callback, so the caller receives no value.
        this.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CalculatorDialog.this.dismissDialog();
            }
        });
    }

    /**
     * Must run after bindViews because it writes to currencyLabel.
     */
    private void setupCurrency() {
        if (this.currency == null) {
            this.currencyLabel.setVisibility(View.GONE);
        } else {
            this.currencyLabel.setVisibility(View.VISIBLE);
            this.currencyLabel.setText(currency);
        }
    }

    /**
     * position and code are the values given to the constructor.
     */
    public interface CalculatorCallback {
        /**
         * Called on the OK press, just before the dialog is cancelled.
         */
        void onCalculated(int position, String code, double value);
    }
}
