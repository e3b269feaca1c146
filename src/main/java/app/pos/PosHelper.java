package app.pos;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Path;
import android.graphics.Typeface;
import android.graphics.fonts.Font;
import android.graphics.fonts.FontFamily;
import android.graphics.fonts.FontStyle;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.security.keystore.KeyGenParameterSpec;
import android.text.Editable;
import android.text.Selection;
import android.view.inputmethod.InputConnection;
import android.util.Base64;
import android.util.Log;
import android.view.View;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPresenter;
import androidx.cardview.widget.CardView;
import androidx.core.provider.FontsContractCompat;
import androidx.core.view.SoftwareKeyboardControllerCompat;
import androidx.emoji2.text.EmojiSpan;
import androidx.lifecycle.ViewModel;
import androidx.profileinstaller.ProfileInstaller;

import app.help.AppContainer;
import app.pos2.PairingInfo;
import app.result.ErrorResult;
import app.result.ResultUtils;
import cards.CardShadowHost;
import cards.RoundRectBackground;
import cards.ShadowPadding;
import loaders.LoaderViewModel;
import loaders.RetainedStateViewModel;

import kotlin.Pair;
import kotlin.Triple;
import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;
import kotlin.text.CharsKt;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

import kotlin.jvm.internal.Intrinsics;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

public class PosHelper implements ScrollFeedback, ProfileInstaller.DiagnosticsCallback, MenuPresenter.Callback {
    public static PosHelper instance;
    public final int kind;

    public PosHelper(int kind) {
        this.kind = kind;
    }

    public PosHelper() {
        kind = 1;
        new ConcurrentHashMap<>();
    }

    public PosHelper(View view, int kind) {
        this.kind = kind;
        switch (kind) {
            case 5:
                if (Build.VERSION.SDK_INT >= 30) {
                    new SoftwareKeyboardControllerCompat(view);
                } else {
                    new PosHelper(view, 4);
                }
                return;
            default:
                return;
        }
    }

    public static final Triple<String, String, Integer> originKey(URI uri) {
        String scheme = uri.getScheme();
        String host = uri.getHost();
        String lowerCase = host.toLowerCase(Locale.ROOT);
        Integer port = uri.getPort() == -1 ? 443 : uri.getPort();
        return new Triple<>(scheme, lowerCase, port);
    }

    public static URI parsePosUri(String value, String expectedPath) {
        URI uri;
        try {
            uri = new URI(value);
        } catch (Exception e) {
            throw new IllegalArgumentException("Enter a valid POS HTTPS address.");
        }
        if (Intrinsics.areEqual(uri.getScheme(), "https")) {
            String host = uri.getHost();
            if (host != null && !StringsKt.isBlank(host) && uri.getPort() != 0) {
                int port = uri.getPort();
                if (-1 <= port && port < 65536 && uri.getRawUserInfo() == null && uri.getRawQuery() == null
                        && uri.getRawFragment() == null && Intrinsics.areEqual(uri.getRawPath(), expectedPath)) {
                    Set loopbackHosts = SetsKt.setOf(new String[]{"localhost", "[::1]", "::1"});
                    String lowerHost = uri.getHost().toLowerCase(Locale.ROOT);
                    if (!loopbackHosts.contains(lowerHost)) {
                        if (!uri.getHost().startsWith("127.")) {
                            return uri;
                        }
                    }
                    throw new IllegalArgumentException("Use the POS network address. Localhost points to this phone.");
                }
            }
        }
        String message = "Use the POS HTTPS address with " + expectedPath + " and no password or query.";
        throw new IllegalArgumentException(message);
    }

    public static Font pickBestFont(FontFamily fontFamily, int style) {
        FontStyle fontStyle = new FontStyle((style & 1) != 0 ? 700 : 400,
                (style & 2) != 0 ? FontStyle.FONT_SLANT_ITALIC : FontStyle.FONT_SLANT_UPRIGHT);
        Font font = fontFamily.getFont(0);
        int bestDistance = styleDistance(fontStyle, font.getStyle());
        for (int index = 1; index < fontFamily.getSize(); index++) {
            Font candidate = fontFamily.getFont(index);
            int distance = styleDistance(fontStyle, candidate.getStyle());
            if (distance < bestDistance) {
                font = candidate;
                bestDistance = distance;
            }
        }
        return font;
    }

    public static FontFamily buildFontFamily(FontsContractCompat.FontInfo[] fonts, ContentResolver resolver) {
        FontFamily.Builder builder = null;
        for (FontsContractCompat.FontInfo fontInfo : fonts) {
            try (ParcelFileDescriptor descriptor = resolver.openFileDescriptor(fontInfo.getUri(), "", null)) {
                if (descriptor == null) {
                    continue;
                }
                Font font = new Font.Builder(descriptor).setWeight(fontInfo.getWeight())
                        .setSlant(fontInfo.isItalic() ? FontStyle.FONT_SLANT_ITALIC : FontStyle.FONT_SLANT_UPRIGHT)
                        .setTtcIndex(fontInfo.getTtcIndex()).build();
                if (builder == null) {
                    builder = new FontFamily.Builder(font);
                } else {
                    builder.addFont(font);
                }
            } catch (IOException e) {
                Log.w("TypefaceCompatApi29Impl", "Font load failed", e);
            }
        }
        if (builder == null) {
            return null;
        }
        return builder.build();
    }

    public static int styleDistance(FontStyle fontStyle, FontStyle other) {
        return Math.abs(fontStyle.getWeight() - other.getWeight()) / 100 + (fontStyle.getSlant() == other.getSlant() ? 0 : 2);
    }

    public static Path makeLine(float startX, float startY, float endX, float endY) {
        Path path = new Path();
        path.moveTo(startX, startY);
        path.lineTo(endX, endY);
        return path;
    }

    public static boolean deleteSurroundingEmoji(InputConnection connection, Editable editable, int beforeLength, int afterLength,
            boolean inCodePoints) {
        if (editable != null && beforeLength >= 0 && afterLength >= 0) {
            int start = Selection.getSelectionStart(editable);
            int selectionEnd = Selection.getSelectionEnd(editable);
            if (start != -1 && selectionEnd != -1 && start == selectionEnd) {
                int end;
                if (inCodePoints) {
                    // Step back by code points, counting a surrogate pair as one; -1 on a broken pair
                    int remaining = Math.max(beforeLength, 0);
                    int textLength = editable.length();
                    findStart: {
                        if (start >= 0 && textLength >= start && remaining >= 0) {
                            scan: while (true) {
                                boolean inPair = false;
                                while (true) {
                                    if (remaining == 0) {
                                        break findStart;
                                    }
                                    if (--start < 0) {
                                        if (inPair) {
                                            break scan;
                                        }
                                        start = 0;
                                        break findStart;
                                    }
                                    char c = editable.charAt(start);
                                    if (inPair) {
                                        if (!Character.isHighSurrogate(c)) {
                                            break scan;
                                        }
                                        remaining--;
                                        break;
                                    }
                                    if (!Character.isSurrogate(c)) {
                                        remaining--;
                                        continue;
                                    }
                                    if (Character.isHighSurrogate(c)) {
                                        break scan;
                                    }
                                    inPair = true;
                                }
                            }
                        }
                        start = -1;
                    }
                    // Step forward by code points the same way
                    int remainingAfter = Math.max(afterLength, 0);
                    textLength = editable.length();
                    findEnd: {
                        if (selectionEnd >= 0 && textLength >= selectionEnd && remainingAfter >= 0) {
                            scan: while (true) {
                                boolean inPair = false;
                                while (true) {
                                    if (remainingAfter == 0) {
                                        end = selectionEnd;
                                        break findEnd;
                                    }
                                    if (selectionEnd >= textLength) {
                                        if (inPair) {
                                            break scan;
                                        }
                                        end = textLength;
                                        break findEnd;
                                    }
                                    char c = editable.charAt(selectionEnd);
                                    if (inPair) {
                                        if (!Character.isLowSurrogate(c)) {
                                            break scan;
                                        }
                                        remainingAfter--;
                                        selectionEnd++;
                                        break;
                                    }
                                    if (!Character.isSurrogate(c)) {
                                        remainingAfter--;
                                        selectionEnd++;
                                        continue;
                                    }
                                    if (Character.isLowSurrogate(c)) {
                                        break scan;
                                    }
                                    selectionEnd++;
                                    inPair = true;
                                }
                            }
                        }
                        end = -1;
                    }
                    if (start == -1 || end == -1) {
                        return false;
                    }
                } else {
                    start = Math.max(start - beforeLength, 0);
                    end = Math.min(selectionEnd + afterLength, editable.length());
                }
                EmojiSpan[] spans = editable.getSpans(start, end, EmojiSpan.class);
                if (spans != null && spans.length > 0) {
                    for (EmojiSpan span : spans) {
                        int spanStart = editable.getSpanStart(span);
                        int spanEnd = editable.getSpanEnd(span);
                        start = Math.min(spanStart, start);
                        end = Math.max(spanEnd, end);
                    }
                    int deleteStart = Math.max(start, 0);
                    int deleteEnd = Math.min(end, editable.length());
                    connection.beginBatchEdit();
                    editable.delete(deleteStart, deleteEnd);
                    connection.endBatchEdit();
                    return true;
                }
            }
        }
        return false;
    }

    // Uppercases, drops whitespace and dashes, and maps look-alike letters to digits
    public static String normalizeCode(String value) {
        String upper = value.toUpperCase(Locale.ROOT);
        StringBuilder builder = new StringBuilder();
        for (int index = 0; index < upper.length(); index++) {
            char c = upper.charAt(index);
            if (!CharsKt.isWhitespace(c) && c != '-') {
                builder.append(c);
            }
        }
        return StringsKt.replace(StringsKt.replace(StringsKt.replace(builder.toString(), 'O', '0', false), 'I', '1', false), 'L', '1', false);
    }

    private final void skipDiagnostic() {}

    private final void skipResult(int code, Object data) {}

    public static PairingInfo parsePairingQr(String value) {
        Instant now = Instant.now();
        int length = value.length();
        if (1 > length || length >= 3001) {
            throw new IllegalArgumentException("Scan the pairing QR shown on your Tillbridge POS.");
        }
        Object parsedUri;
        try {
            parsedUri = new URI(value);
        } catch (Throwable e) {
            parsedUri = new ErrorResult(e);
        }
        if (ResultUtils.exceptionOrNull(parsedUri) != null) {
            throw new IllegalArgumentException("Scan the pairing QR shown on your Tillbridge POS.");
        }
        URI uri = (URI) parsedUri;
        if (Intrinsics.areEqual(uri.getScheme(), "alrera-helper") && Intrinsics.areEqual(uri.getRawAuthority(), "pair")) {
            String path = uri.getPath();
            if ((path == null || path.length() == 0) && uri.getFragment() == null) {
                String rawQuery = uri.getRawQuery();
                if (rawQuery != null && rawQuery.length() != 0) {
                    int index = 0;
                    Object parsedQuery;
                    try {
                        String query = uri.getRawQuery();
                        List parts = StringsKt.split(query, new char[]{'&'}, false, 0);
                        if (parts.size() > 12) {
                            throw new IllegalArgumentException("Failed requirement.");
                        }
                        ArrayList pairs = new ArrayList<>(parts.size());
                        for (String part : (List<String>) parts) {
                            if (!StringsKt.contains(part, '=', false)) {
                                throw new IllegalArgumentException("Failed requirement.");
                            }
                            List keyValue = StringsKt.split(part, new char[]{'='}, false, 2);
                            String key = URLDecoder.decode((String) keyValue.get(0), "UTF-8");
                            String decodedValue = URLDecoder.decode((String) keyValue.get(1), "UTF-8");
                            pairs.add(new Pair<>(key, decodedValue));
                        }
                        // Group the decoded values by parameter name
                        LinkedHashMap grouped = new LinkedHashMap<>();
                        parsedQuery = grouped;
                        int size = pairs.size();
                        int position = 0;
                        while (position < size) {
                            Object pair = pairs.get(position);
                            position++;
                            String key = (String) ((Pair) pair).getFirst();
                            Object values = grouped.get(key);
                            if (values == null) {
                                values = new ArrayList<>();
                                grouped.put(key, values);
                            }
                            ((List) values).add((String) ((Pair) pair).getSecond());
                        }
                    } catch (Throwable e) {
                        parsedQuery = new ErrorResult(e);
                    }
                    if (ResultUtils.exceptionOrNull(parsedQuery) != null) {
                        throw new IllegalArgumentException("Scan the pairing QR shown on your Tillbridge POS.");
                    }
                    Map params = (Map) parsedQuery;
                    if (Intrinsics.areEqual(params.keySet(), SetsKt.setOf(new String[]{"", "code", "expiresAt", "address"}))) {
                        List versions = (List) params.get("");
                        if (Intrinsics.areEqual(versions != null ? (String) CollectionsKt.singleOrNull(versions) : null, "1")) {
                            List codes = (List) params.get("code");
                            String code;
                            if (codes == null || (code = (String) CollectionsKt.singleOrNull(codes)) == null) {
                                code = "";
                            }
                            String normalized = normalizeCode(code);
                            checkCode: {
                                if (normalized.length() == 20) {
                                    for (; index < normalized.length(); index++) {
                                        if (!StringsKt.contains("0123456789ABCDEFGHJKMNPQRSTVWXYZ", normalized.charAt(index), false)) {
                                            break checkCode;
                                        }
                                    }
                                    Object parsedExpiry;
                                    try {
                                        List expiries = (List) params.get("expiresAt");
                                        parsedExpiry = Instant.parse(expiries != null ? (String) CollectionsKt.singleOrNull(expiries) : null);
                                    } catch (Throwable e) {
                                        parsedExpiry = new ErrorResult(e);
                                    }
                                    if (ResultUtils.exceptionOrNull(parsedExpiry) != null) {
                                        throw new IllegalArgumentException("Scan the pairing QR shown on your Tillbridge POS.");
                                    }
                                    Instant expiresAt = (Instant) parsedExpiry;
                                    if (!expiresAt.isAfter(now)) {
                                        throw new IllegalArgumentException("This QR expired. Create a new QR on your POS.");
                                    }
                                    Object addressValues = params.get("address");
                                    if (addressValues == null && !params.containsKey("address")) {
                                        throw new NoSuchElementException("Key address is missing in the map.");
                                    }
                                    List addresses = (List) addressValues;
                                    int count = addresses.size();
                                    if (1 > count || count >= 9) {
                                        throw new IllegalArgumentException("Scan the pairing QR shown on your Tillbridge POS.");
                                    }
                                    ArrayList origins = new ArrayList<>(addresses.size());
                                    for (String address : (List<String>) addresses) {
                                        Object origin;
                                        parseAddress: {
                                            try {
                                                if (address.length() > 350) {
                                                    throw new IllegalArgumentException("Failed requirement.");
                                                }
                                                URI addressUri = new URI(address);
                                                if (Intrinsics.areEqual(addressUri.getScheme(), "https")) {
                                                    String host = addressUri.getHost();
                                                    if (host != null && !StringsKt.isBlank(host) && addressUri.getUserInfo() == null
                                                            && addressUri.getQuery() == null && addressUri.getFragment() == null) {
                                                        String addressPath = addressUri.getPath();
                                                        if (addressPath == null || addressPath.length() == 0) {
                                                            int port = addressUri.getPort();
                                                            if (-1 <= port && port < 65536 && addressUri.getPort() != 0) {
                                                                int effectivePort = addressUri.getPort() == -1 ? 443 : addressUri.getPort();
                                                                String originUrl = new URI("https", null, addressUri.getHost(), effectivePort,
                                                                        null, null, null).toASCIIString();
                                                                origin = originUrl;
                                                                parsePosUri(originUrl + "/v1/caller-id/events", "/v1/caller-id/events");
                                                                break parseAddress;
                                                            }
                                                        }
                                                    }
                                                }
                                                throw new IllegalArgumentException("Failed requirement.");
                                            } catch (Throwable e) {
                                                origin = new ErrorResult(e);
                                            }
                                        }
                                        if (ResultUtils.exceptionOrNull(origin) != null) {
                                            throw new IllegalArgumentException("Scan the pairing QR shown on your Tillbridge POS.");
                                        }
                                        origins.add((String) origin);
                                    }
                                    List uniqueOrigins = CollectionsKt.distinct(origins);
                                    return new PairingInfo(normalized, expiresAt, uniqueOrigins);
                                }
                            }
                            throw new IllegalArgumentException("Scan the pairing QR shown on your Tillbridge POS.");
                        }
                    }
                    throw new IllegalArgumentException("Scan the pairing QR shown on your Tillbridge POS.");
                }
            }
        }
        throw new IllegalArgumentException("Scan the pairing QR shown on your Tillbridge POS.");
    }

    public static String buildEndpointUrl(String endpoint, String address) throws URISyntaxException {
        URI uri;
        try {
            uri = new URI(StringsKt.trimEnd(StringsKt.trim((CharSequence) address).toString(), new char[]{'/'}));
        } catch (Exception e) {
            throw new IllegalArgumentException("Enter the POS HTTPS address, for example https://pos.example.com:8080.");
        }
        if (Intrinsics.areEqual(uri.getScheme(), "https")) {
            String host = uri.getHost();
            if (host != null && !StringsKt.isBlank(host) && uri.getRawUserInfo() == null && uri.getRawQuery() == null
                    && uri.getRawFragment() == null) {
                String path = uri.getPath();
                if (path == null || path.length() == 0) {
                    return new URI("https", null, uri.getHost(), uri.getPort(), new URI(endpoint).getPath(), null,
                            null).toASCIIString();
                }
            }
        }
        throw new IllegalArgumentException("Enter only the POS HTTPS address and optional port.");
    }

    @Override
    public void onCloseMenu(MenuBuilder menu, boolean allMenusAreClosing) {}

    public ViewModel createFactory(Class modelClass) {
        switch (kind) {
            case 11:
                return new LoaderViewModel();
            default:
                return new RetainedStateViewModel(true);
        }
    }

    public Typeface createTypeface(Context context, List fontLists, int style) {
        ContentResolver resolver = context.getContentResolver();
        try {
            FontFamily fontFamily = buildFontFamily((FontsContractCompat.FontInfo[]) fontLists.get(0), resolver);
            if (fontFamily == null) {
                return null;
            }
            Typeface.CustomFallbackBuilder builder = new Typeface.CustomFallbackBuilder(fontFamily);
            for (int index = 1; index < fontLists.size(); index++) {
                FontFamily fallback = buildFontFamily((FontsContractCompat.FontInfo[]) fontLists.get(index), resolver);
                if (fallback != null) {
                    builder.addCustomFallback(fallback);
                }
            }
            return builder.setStyle(pickBestFont(fontFamily, style).getStyle()).build();
        } catch (Exception e) {
            Log.w("TypefaceCompatApi29Impl", "Font load failed", e);
            return null;
        }
    }

    public String decrypt(String encoded) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException,
            KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException,
            CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        byte[] data = Base64.decode(encoded, 2);
        // 12-byte IV followed by ciphertext with a 16-byte tag
        if (data.length < 28) {
            throw new IllegalArgumentException("Saved data is unreadable.");
        }
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        SecretKey key = getOrCreateKey();
        byte[] iv = Arrays.copyOfRange(data, 0, 12);
        cipher.init(2, key, new GCMParameterSpec(128, iv));
        int length = data.length;
        byte[] encrypted = Arrays.copyOfRange(data, 12, length);
        byte[] plain = cipher.doFinal(encrypted);
        Charset charset = Charsets.UTF_8;
        return new String(plain, charset);
    }

    public String encrypt(String plain) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException,
            KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException,
            CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(1, getOrCreateKey());
        byte[] iv = cipher.getIV();
        byte[] bytes = plain.getBytes(Charsets.UTF_8);
        byte[] encrypted = cipher.doFinal(bytes);
        // Stored as IV followed by ciphertext
        int ivLength = iv.length;
        int encryptedLength = encrypted.length;
        byte[] combined = Arrays.copyOf(iv, ivLength + encryptedLength);
        System.arraycopy(encrypted, 0, combined, ivLength, encryptedLength);
        return Base64.encodeToString(combined, 2);
    }

    @Override
    public boolean onOpenSubMenu(MenuBuilder subMenu) {
        return false;
    }

    public AppContainer getContainer(Context context) {
        AppContainer current = AppContainer.instance;
        if (current == null) {
            AppContainer created;
            synchronized (this) {
                created = AppContainer.instance;
                if (created == null) {
                    Context applicationContext = context.getApplicationContext();
                    created = new AppContainer(applicationContext);
                    AppContainer.instance = created;
                }
            }
            return created;
        }
        return current;
    }

    @Override
    public void onDiagnosticReceived(int code, Object data) {
        switch (kind) {
            case 16:
                break;
            default:
                Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED");
                break;
        }
    }

    @Override
    public void onResultReceived(int code, Object data) {
        switch (kind) {
            case 16:
                break;
            default: {
                String message;
                switch (code) {
                    case 1:
                        message = "RESULT_INSTALL_SUCCESS";
                        break;
                    case 2:
                        message = "RESULT_ALREADY_INSTALLED";
                        break;
                    case 3:
                        message = "RESULT_UNSUPPORTED_ART_VERSION";
                        break;
                    case 4:
                        message = "RESULT_NOT_WRITABLE";
                        break;
                    case 5:
                        message = "RESULT_DESIRED_FORMAT_UNSUPPORTED";
                        break;
                    case 6:
                        message = "RESULT_BASELINE_PROFILE_NOT_FOUND";
                        break;
                    case 7:
                        message = "RESULT_IO_EXCEPTION";
                        break;
                    case 8:
                        message = "RESULT_PARSE_EXCEPTION";
                        break;
                    case 10:
                        message = "RESULT_INSTALL_SKIP_FILE_SUCCESS";
                        break;
                    case 11:
                        message = "RESULT_DELETE_SKIP_FILE_SUCCESS";
                        break;
                    default:
                        message = "";
                        break;
                }
                if (code != 6 && code != 7 && code != 8) {
                    Log.d("ProfileInstaller", message);
                    break;
                }
                Log.e("ProfileInstaller", message, (Throwable) data);
                break;
            }
        }
    }

    @Override
    public void onScrollLimit(int inputDeviceId, int source, int axis, boolean isStart) {
    }

    @Override
    public void onScrollProgress(int inputDeviceId, int source, int axis, int deltaInPixels) {
    }

    public synchronized SecretKey getOrCreateKey() throws IOException, InvalidAlgorithmParameterException,
            KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException,
            CertificateException {
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        SecretKey secretKey = null;
        keyStore.load(null);
        Key key = keyStore.getKey("alrera.helper.v1", null);
        if (key instanceof SecretKey) {
            secretKey = (SecretKey) key;
        }
        if (secretKey != null) {
            return secretKey;
        }
        KeyGenerator generator = KeyGenerator.getInstance("AES", "AndroidKeyStore");
        generator.init(new KeyGenParameterSpec.Builder("alrera.helper.v1", 3).setBlockModes("GCM")
                .setEncryptionPaddings("NoPadding").setRandomizedEncryptionRequired(true).build());
        return generator.generateKey();
    }

    public void updateMaxElevation(CardShadowHost cardDelegate, float elevation) {
        RoundRectBackground background = (RoundRectBackground) cardDelegate.cardBackground;
        CardView cardView = cardDelegate.cardView;
        boolean useCompatPadding = cardView.getUseCompatPadding();
        boolean preventCornerOverlap = cardView.getPreventCornerOverlap();
        if (elevation != background.padding || background.insetForPadding != useCompatPadding || background.insetForRadius != preventCornerOverlap) {
            background.padding = elevation;
            background.insetForPadding = useCompatPadding;
            background.insetForRadius = preventCornerOverlap;
            background.updateBounds(null);
            background.invalidateSelf();
        }
        if (!cardView.getUseCompatPadding()) {
            cardDelegate.setShadowPadding(0, 0, 0, 0);
            return;
        }
        RoundRectBackground currentBackground = (RoundRectBackground) cardDelegate.cardBackground;
        float maxElevation = currentBackground.padding;
        float radius = currentBackground.radius;
        int horizontalPadding = (int) Math.ceil(ShadowPadding.calculateHorizontalPadding(maxElevation, radius, cardView.getPreventCornerOverlap()));
        int verticalPadding = (int) Math.ceil(ShadowPadding.calculateVerticalPadding(maxElevation, radius, cardView.getPreventCornerOverlap()));
        cardDelegate.setShadowPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
    }
}
