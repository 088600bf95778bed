/*
 * Declares an AppCompat activity with no behavior of its own.
 */
package org.dornetor.vivo.main;

import androidx.appcompat.app.AppCompatActivity;

public class LoadingActivity extends AppCompatActivity {
}
