/*
 * Card entity that adds the numeric codes used for its state.
 */
package sk.alsato.admiralclub.entity;

public class Card extends CardGen {
    /* Stavy karty */
    public static final int CardStateRegister = 1;
    public static final int CardStateActive = 2;
}
