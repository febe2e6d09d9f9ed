package co.drameren.lifetimesms.Models;

/**
 * An applied filter of the filter sheets. The sheets only keep a list of them.
 */
public class Entery {
}
