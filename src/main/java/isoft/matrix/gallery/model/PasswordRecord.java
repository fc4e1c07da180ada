/*
 * Holds a password together with its security question and the answer given.
 */
package isoft.matrix.gallery.model;

public class PasswordRecord {
    public String password, question, answer;

    public PasswordRecord(String password, String question, String answer) {
        this.password = password;
        this.question = question;
        this.answer = answer;
    }
}
