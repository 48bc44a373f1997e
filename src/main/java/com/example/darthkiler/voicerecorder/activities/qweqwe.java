/*
 * Declares qweqwe, an activity extending ParentActivity that adds no members.
 */
package com.example.darthkiler.voicerecorder.activities;

public class qweqwe extends ParentActivity {
}
