/*
 * Empty base type that lets search results of different kinds share one list.
 */
package in.dorrovel.adapter;

public class SearchItem {
}
