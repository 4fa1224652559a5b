/*
 * Renders the login screen and wires it to a view model. The first overload reads the view model's
 * mutable states and login LiveData, then passes them to a stateless overload. That overload draws
 * a logo, the credential fields, an optional domain field, a save checkbox, a connect button and a
 * QR-code button. The text fields write straight into the shared MutableState objects, so the view
 * model sees each edit without extra callbacks. An effect recomputes whether login is allowed
 * whenever the contract, pin or domain changes, and the login resource's status swaps the connect
 * label for a spinner.
 */
package com.obteria.tvfellow.connect

import android.util.Patterns
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.ime
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.relocation.bringIntoViewRequester
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Button
import androidx.compose.material.Checkbox
import androidx.compose.material.CheckboxDefaults
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Text
import androidx.compose.material.TextField
import androidx.compose.material.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.onFocusEvent
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTagsAsResourceId
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.obteria.com.vanek_core.model.Resource
import com.obteria.com.vanek_core.model.login.UserCredentials
import com.obteria.com.vanek_core.model.util.Label
import com.obteria.com.vanek_core.model.util.getLabel
import com.obteria.com.vanek_core.utils.toComposeColor
import com.obteria.com.vanek_core.utils.VanekCore
import com.obteria.com.vanek_core.viewmodel.mobile.ConnectViewModel
import com.obteria.tvfellow.ColorManager
import com.obteria.tvfellow.R
import kotlinx.coroutines.launch
import timber.log.Timber
import java.util.Locale

/**
 * Binds the stateless overload below to the view model. The five MutableState properties are
 * handed over by reference, so changes made in the UI land directly in view model state.
 */
@Composable
fun ConnectView(viewmodel: ConnectViewModel, saveLoginByDefault: Boolean) {
    val context = LocalContext.current

    val contractEntry = viewmodel.contractId
    val pinEntry = viewmodel.pin
    val domainEntry = viewmodel.domain
    val saveEntry = viewmodel.saveCredentials
    val domainFieldVisibleEntry = viewmodel.isDomainVisible

    // observeAsState with no initial value starts from the LiveData's current value, which may be
    // null; the stateless view treats null as not loading.
    val callApiEntry = viewmodel.loginLive.observeAsState()

    // Remembered, so saveLoginByDefault is read only on first composition; later changes to the
    // argument are ignored while this composable stays in composition.
    val saveLogin = remember { mutableStateOf(saveLoginByDefault) }

    // The same saveLogin state is passed as saveLoginDefault, so the checkbox below writes into it
    // and the connect action reads the updated flag.
    ConnectView(
        contractState = contractEntry,
        pinState = pinEntry,
        domainState = domainEntry,
        saveCredentialsState = saveEntry,
        isDomainVisible = domainFieldVisibleEntry,
        connectButtonAction = {
            // The box shows checked when either flag is set; the view model saves by its own flag.
            saveEntry.value = saveEntry.value || saveLogin.value
            viewmodel.connectButtonClicked(context)
        },
        qrCodeButtonAction = { viewmodel.qrCodeButtonClicked() },
        loginResource = callApiEntry,
        saveLoginDefault = saveLogin
    )
}


/**
 * Removes every space before matching the whole string against Android's WEB_URL pattern; for
 * example "my host.com" is checked as "myhost.com".
 */
private fun isDomainValid(domain: String): Boolean {
    val cleanDomain = domain.replace(" ", "")
    return Patterns.WEB_URL.matcher(cleanDomain).matches()
}

/**
 * Stateless login screen whose state lives in the passed MutableState objects. Every parameter has
 * a default, and with the defaults loginResource reports LOADING, so the connect button shows its
 * spinner.
 */
@OptIn(ExperimentalComposeUiApi::class, ExperimentalFoundationApi::class)
@Composable
fun ConnectView(
    contractState: MutableState<String> = mutableStateOf(""),
    pinState: MutableState<String> = mutableStateOf(""),
    domainState: MutableState<String> = mutableStateOf(""),
    saveCredentialsState: MutableState<Boolean> = mutableStateOf(false),
    isDomainVisible: MutableState<Boolean> = mutableStateOf(false),
    connectButtonAction: () -> Unit = {},
    qrCodeButtonAction: () -> Unit = {},
    loginResource: State<Resource<UserCredentials>?> = mutableStateOf(Resource.loading()),
    saveLoginDefault: MutableState<Boolean> = mutableStateOf(false),
) {
    val accentColor = ColorManager.accent().toComposeColor()
    val accentTextColor = ColorManager.accentText().toComposeColor()
    val windowBackground = ColorManager.windowBackground(true).toComposeColor()
    val windowTextColor = ColorManager.windowBackgroundText(true).toComposeColor()
    val cellBackgroundColor = ColorManager.cellBackground(true).toComposeColor()
    val cellBackgroundTextColor = ColorManager.cellBackgroundText(true).toComposeColor()

    // Starts false and is written only by the LaunchedEffect below, so the connect button stays
    // disabled until that effect has run once, even if the fields already hold text.
    val isLoginEnabled = remember { mutableStateOf(false) }
    val isPasswordVisible = remember { mutableStateOf(false) }
    // Counts logo taps toward the hidden domain-field toggle and survives recomposition.
    var logoClickCounter by remember { mutableStateOf(0) }

    // Keyed on the resource value, so each new resource object creates a fresh state that is true
    // only when its status is LOADING; a null resource gives false.
    val isLoading = remember(loginResource.value) { mutableStateOf((loginResource.value?.status == Resource.Status.LOADING)) }

    val textFieldColors = TextFieldDefaults.textFieldColors(
        textColor = cellBackgroundTextColor,
        backgroundColor = cellBackgroundColor.copy(alpha = 0.6f),
        cursorColor = cellBackgroundTextColor,
        focusedIndicatorColor = accentColor,
        placeholderColor = cellBackgroundTextColor.copy(alpha = 0.6f)
    )

    // Uses the flavor's login logo when VanekCore has a default instance that supplies one,
    // otherwise the app icon.
    val logoResource = VanekCore.default?.buildFlavor?.getLoginLogoResource ?: R.drawable.app_icon_foreground

    // One requester per text field, so the field that gains focus can scroll itself into view
    // above the keyboard.
    val requester = remember { BringIntoViewRequester() }
    val requesterPwd = remember { BringIntoViewRequester() }
    val requesterDomain = remember { BringIntoViewRequester() }
    val coroutineScope = rememberCoroutineScope()

    // Bottom keyboard inset in pixels, read at composition time; it is used only in the focus log
    // messages.
    val imeOffsetY = WindowInsets.ime.getBottom(LocalDensity.current)

    val focusManager = LocalFocusManager.current
    val keyboardController = LocalSoftwareKeyboardController.current

    // Restarts whenever any of the three values changes. Login is allowed only if all three are
    // non-empty and the domain passes isDomainValid. For example, contract "a", pin "1" and domain
    // "" give false even while the domain field is hidden.
    LaunchedEffect(contractState.value, pinState.value, domainState.value) {
        isLoginEnabled.value = contractState.value.isNotEmpty() && pinState.value.isNotEmpty() && domainState.value.isNotEmpty() && isDomainValid(domainState.value)
    }

    val fontAwesomeLight = FontFamily(
        Font(R.font.fa_light)
    )

    val fontAwesomeRegular = FontFamily(
        Font(R.font.fa_regular)
        )

    
    // Modifier order matters here. The background fills the whole screen, the ime inset padding
    // shrinks the content area above the keyboard, and verticalScroll lets the content move inside
    // that area so bringIntoView has room to scroll. testTagsAsResourceId exposes the test tags as
    // resource ids to UI automation.
    Box(
        Modifier
            .semantics {
                testTagsAsResourceId = true
            }.background(windowBackground)
            .fillMaxSize()
            .windowInsetsPadding(WindowInsets.ime)
            .verticalScroll(rememberScrollState()),
        contentAlignment = Alignment.TopStart
    ) {
        // Top padding drops from 80dp to 60dp when the domain field is shown, which helps fit the
        // extra field.
        Column(
            Modifier
                .padding(
                    start = 50.dp,
                    end = 50.dp,
                    bottom = 50.dp,
                    top = if (isDomainVisible.value) 60.dp else 80.dp
                )
                .fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Decorative logo with no content description. The clickable has no indication, so
            // taps give no visual feedback.
            Image(painterResource(logoResource), null,
                modifier = Modifier
                    .size(150.dp)
                    .clickable(
                        interactionSource = MutableInteractionSource(),
                        indication = null
                    ) {
                        // Taps one to nine only increment the counter. The tenth tap resets it to
                        // zero and toggles the domain field, so another ten taps hide the field
                        // again.
                        logoClickCounter ++
                        if (logoClickCounter >= 10) {
                            logoClickCounter = 0
                            isDomainVisible.value = !isDomainVisible.value
                        }
                    },
                contentScale = ContentScale.Fit
            )

            Text(
                text = getLabel(Label.txt_login_email),
                modifier = Modifier
                    .padding(bottom = 10.dp)
                    .align(Alignment.Start),
                color = windowTextColor
            )
            // Contract field. It uses the email keyboard, and its Next action moves focus down to
            // the password field.
            TextField(
                value = contractState.value,
                onValueChange = { contractState.value = it },
                modifier = Modifier
                    .fillMaxWidth()
                    .testTag("emailTextField")
                    .padding(bottom = 15.dp)
                    .align(Alignment.CenterHorizontally)
                    .bringIntoViewRequester(requester)
                    .onFocusEvent {
                        Timber.e("onFocusEvent User, offsetY = $imeOffsetY")
                        // Focus events fire on both gain and loss, so scrolling happens only on
                        // gain. bringIntoView is a suspend call, so it runs in the remembered
                        // coroutine scope.
                        if (it.isFocused) {
                            coroutineScope.launch {
                                requester.bringIntoView()
                            }
                        }
                    },
                colors = textFieldColors,
                singleLine = true,
                placeholder = { Text(text = getLabel(Label.txt_login_email)) },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email, imeAction = ImeAction.Next ),
                keyboardActions = KeyboardActions( onNext = {
                    focusManager.moveFocus(FocusDirection.Down)
                }),
                leadingIcon = {
                              Text(
                                  text = "\uf007",
                                  color = cellBackgroundTextColor,
                                  fontFamily = fontAwesomeLight
                              )
                },
                trailingIcon = {
                               // Clear button
                    Text(
                        text = "\uf057",
                        color = cellBackgroundTextColor,
                        fontFamily = fontAwesomeLight,
                        modifier = Modifier
                            .clickable { contractState.value = "" }
                    )
                }
            )

            // Label for the password field; the placeholder inside the field reuses the same text.
            Text(
                text = getLabel(Label.txt_login_password),
                modifier = Modifier
                    .padding(bottom = 10.dp)
                    .align(Alignment.Start),
                color = windowTextColor
            )
            // Password field. It is masked by PasswordVisualTransformation unless
            // isPasswordVisible is true. Its IME action is Next when the domain field is shown and
            // Done otherwise; Done only hides the keyboard and does not start a login.
            TextField(
                value = pinState.value,
                onValueChange = { pinState.value = it },
                modifier = Modifier
                    .fillMaxWidth()
                    .testTag("passwordTextField")
                    .padding(bottom = 15.dp)
                    .align(Alignment.CenterHorizontally)
                    .bringIntoViewRequester(requesterPwd)
                    .onFocusEvent {
                        Timber.e("onFocusEvent Password, offsetY = $imeOffsetY")
                        // Same focus handling as the contract field, using the password field's
                        // own requester.
                        if (it.isFocused) {
                            coroutineScope.launch {
                                requesterPwd.bringIntoView()
                            }
                        }
                    },
                keyboardOptions = KeyboardOptions(
                    keyboardType = KeyboardType.Password,
                    imeAction =  if (isDomainVisible.value) ImeAction.Next else ImeAction.Done
                ),
                keyboardActions = KeyboardActions(
                    onDone = {
                        keyboardController?.hide()
                    },
                    onNext = { focusManager.moveFocus(FocusDirection.Down) }
                ),
                visualTransformation =
                if (isPasswordVisible.value)
                    VisualTransformation.None
                else
                    PasswordVisualTransformation(),
                colors = textFieldColors,
                singleLine = true,
                placeholder = { Text(text = getLabel(Label.txt_login_password)) },
                leadingIcon = {
                               Text(
                                   text = "\uf023",
                                   color = cellBackgroundTextColor,
                                   fontFamily = fontAwesomeRegular
                               )
                   },

                trailingIcon = {
                    Text(
                        text = if (isPasswordVisible.value) "\uf070" else "\uf06e",
                        color = cellBackgroundTextColor,
                        fontFamily = fontAwesomeLight,
                        modifier = Modifier
                            .clickable { isPasswordVisible.value = !isPasswordVisible.value }
                            .testTag("showPassword")
                    )
                }
            )

            // The domain field is composed only while visible. Its text stays in domainState while
            // hidden and still counts toward isLoginEnabled.
            if (isDomainVisible.value) {
                Text(
                    text = getLabel(Label.txt_login_domain),
                    modifier = Modifier
                        .padding(bottom = 10.dp)
                        .align(Alignment.Start),
                    color = windowTextColor
                )
                // Uses the URI keyboard, and its Done action falls back to the default IME
                // behaviour because no onDone handler is given.
                TextField(
                    value = domainState.value,
                    onValueChange = { domainState.value = it },
                    modifier = Modifier
                        .fillMaxWidth()
                        .testTag("domainTextField")
                        .padding(bottom = 15.dp)
                        .align(Alignment.CenterHorizontally)
                        .bringIntoViewRequester(requesterDomain)
                        .onFocusEvent {
                            Timber.e("onFocusEvent Domain, offsetY = $imeOffsetY")
                            // Same focus handling as the other fields, using the domain requester.
                            if (it.isFocused) {
                                coroutineScope.launch {
                                    requesterDomain.bringIntoView()
                                }
                            }
                        },
                    keyboardOptions = KeyboardOptions(
                        keyboardType = KeyboardType.Uri,
                        imeAction = ImeAction.Done
                    ),
                    colors = textFieldColors,
                    singleLine = true,
                    placeholder = { Text(text = getLabel(Label.txt_login_domain)) },
                    leadingIcon = {
                                  Text(
                                      text = "\uf0ac",
                                      color = cellBackgroundTextColor,
                                      fontFamily = fontAwesomeLight
                                  )
                    }
                )
            }

            // Row holding the save checkbox and its caption, aligned to the start.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(bottom = 10.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Shown as checked if either flag is true. Any change writes the same value to
                // both flags, so unchecking clears the remembered default as well as the view
                // model flag.
                Checkbox(
                    checked = saveCredentialsState.value || saveLoginDefault.value,
                    onCheckedChange = {
                        saveCredentialsState.value = it
                        saveLoginDefault.value = it
                    },
                    colors = CheckboxDefaults.colors(accentColor, windowTextColor, accentTextColor),
                    modifier = Modifier
                        .padding(end = 8.dp)
                        .testTag("saveCheckbox")
                )

                Text(
                    text = getLabel(Label.txt_save_question),
                    color = windowTextColor)
            }

            // The button is usable only when the fields validate and no request is loading. The
            // background dims to 0.7 alpha only when validation fails, not while loading.
            val isEnabled = isLoginEnabled.value && !isLoading.value
            val bcgColor = if (isLoginEnabled.value) accentColor else accentColor.copy(alpha = 0.7f)

            // The click handler repeats the enabled check, so connectButtonAction runs only when
            // isEnabled would be true.
            Button(onClick = {
                if (isLoginEnabled.value && !isLoading.value) {
                    Timber.e("Login")
                    connectButtonAction()
                }
                             },
                modifier = Modifier.fillMaxWidth().testTag("loginButton").padding(bottom = 40.dp).height(50.dp),
                enabled = isEnabled,
                shape = RoundedCornerShape(30.dp),
                colors = ButtonDefaults.buttonColors(backgroundColor = bcgColor, contentColor = accentTextColor)
            ) {
                // While loading, a 20dp spinner replaces the label inside the same 50dp-high
                // button, which is disabled during that time.
                if (isLoading.value) {
                    CircularProgressIndicator(modifier = Modifier
                        .padding(3.dp)
                        .size(20.dp)
                        .testTag("loadingProgress"), color = accentTextColor)
                } else {
                    Text(text = getLabel(Label.txt_login_button_connect))
                }
            }

            // Locale.ROOT keeps the uppercasing independent of the device locale, so the separator
            // reads like "- OR -" everywhere.
            val ortext = getLabel(Label.txt_or).uppercase(Locale.ROOT)

            Text(
                text = "- $ortext -",
                modifier = Modifier.padding(bottom = 30.dp),
                color = windowTextColor)

            // Caption introducing the QR-code login option below.
            Text(text = getLabel(Label.txt_login_with_qrcode_caption),
                modifier = Modifier.padding(bottom = 20.dp),
                color = windowTextColor)

            // The QR-code button is not tied to validation or loading state, so it can be pressed
            // at any time, including while a login is in progress.
            Button(
                onClick = {
                        Timber.e("QR Code Button Click")
                        qrCodeButtonAction()
                },
                modifier = Modifier.size(70.dp).testTag("qrCodeButton"),
                shape = RoundedCornerShape(40.dp),
                colors = ButtonDefaults.buttonColors(backgroundColor = accentColor, contentColor = accentTextColor)) {
                // Glyph drawn from the light icon font at 22sp in the accent text color.
                Text(
                    text = "\uf029",
                    color = accentTextColor,
                    fontSize = 22.sp,
                    fontFamily = fontAwesomeLight
                )
            }
        }
    }
}
