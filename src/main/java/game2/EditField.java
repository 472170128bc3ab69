package game2;

/** BackButton (the text-input field) under the name the forms create it by. */
public class EditField extends BackButton {
}
