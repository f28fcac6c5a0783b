/*
 * Pairs one History entry with its character's name and icon image resource id; the constructor
 * takes the id before the name.
 */
package jp.selririx.tasukete;

class MessageListData {
	History history;
	String characterName;
	Integer characterIconImageResourceId;

	public MessageListData(History _history, int Id, String name) {
		history = _history;
		characterName = name;
		characterIconImageResourceId = Id;
	}
}
