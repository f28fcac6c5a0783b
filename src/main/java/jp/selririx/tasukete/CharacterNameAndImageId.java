/*
 * Pairs a character name with an icon image resource id.
 */
package jp.selririx.tasukete;

class CharacterNameAndImageId {
    public String charName;
    public int iconImageId;

}
