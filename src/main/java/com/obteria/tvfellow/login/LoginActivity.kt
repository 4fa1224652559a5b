/*
 * An activity that declares no members, so AppCompatActivity supplies all its behaviour.
 */
package com.obteria.tvfellow.login

import androidx.appcompat.app.AppCompatActivity

class LoginActivity : AppCompatActivity()
