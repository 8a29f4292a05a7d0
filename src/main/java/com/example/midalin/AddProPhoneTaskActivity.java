package com.example.midalin;

/**
 * The paid version's task screen for a phone; these files hold only the lite screen, so this one
 * is the lite screen. TaskActivity opens it only when MidaLinApp.m_bLiteVersion is false.
 */
public class AddProPhoneTaskActivity extends AddLitePhoneTaskActivity {
}
