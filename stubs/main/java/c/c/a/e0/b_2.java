package c.c.a.e0;

/**
 * Stand-in for the outside JSON library's token kinds, named as Gson's JsonToken.
 */
public enum b_2 {
    BEGIN_ARRAY, END_ARRAY, BEGIN_OBJECT, END_OBJECT, NAME, STRING, NUMBER, BOOLEAN, NULL, END_DOCUMENT
}
