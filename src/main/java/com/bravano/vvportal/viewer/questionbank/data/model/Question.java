package com.bravano.vvportal.viewer.questionbank.data.model;

/** A question of a book's question bank, looked up by its key. */
public class Question {

    public int id;
    public int bankId;
    public int bookId;
    public String key;
    public String content;
    public String answer;

    public Question(int id, int bankId, int bookId, String key, String content, String answer) {
        this.id = id;
        this.bankId = bankId;
        this.bookId = bookId;
        this.key = key;
        this.content = content;
        this.answer = answer;
    }
}
