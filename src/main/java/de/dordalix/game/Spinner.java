package de.dordalix.game;

/**
 * A list item kind that ScrollPanel sizes like LabeledWidget; nothing else of it is used.
 */
class Spinner extends Widget {
}
