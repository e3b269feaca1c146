package app.pos;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Path;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.fonts.Font;
import android.graphics.fonts.FontFamily;
import android.graphics.fonts.FontStyle;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.security.keystore.KeyGenParameterSpec;
import android.text.Editable;
import android.text.Selection;
import android.util.Base64;
import android.util.Log;
import android.view.View;

import androidx.emoji2.text.EmojiSpan;
import androidx.fragment.app.FragmentManagerViewModel;
import androidx.lifecycle.ViewModel;

import app.help.AppContainer;
import app.pos2.PairingInfo;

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

public class PosHelper implements M.r_2, b0.e_2, j.w_2 {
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
                    new M.t_2(view, 4);
                } else {
                    new PosHelper(view, 4);
                }
                return;
            default:
                return;
        }
    }

    public static final u1.e_2 originKey(URI uri) {
        String scheme = uri.getScheme();
        String host = uri.getHost();
        String lowerCase = host.toLowerCase(Locale.ROOT);
        Integer port = uri.getPort() == -1 ? 443 : uri.getPort();
        return new u1.e_2(scheme, lowerCase, port);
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
            if (host != null && !J1.c_2.B0(host) && uri.getPort() != 0) {
                int port = uri.getPort();
                if (-1 <= port && port < 65536 && uri.getRawUserInfo() == null && uri.getRawQuery() == null
                        && uri.getRawFragment() == null && Intrinsics.areEqual(uri.getRawPath(), expectedPath)) {
                    Set loopbackHosts = p1.h_2.x(new String[]{"localhost", "[::1]", "::1"});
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

    public static FontFamily buildFontFamily(J.l_2[] fonts, ContentResolver resolver) {
        FontFamily.Builder builder = null;
        for (J.l_2 fontInfo : fonts) {
            try (ParcelFileDescriptor descriptor = resolver.openFileDescriptor(fontInfo.a, "", null)) {
                if (descriptor == null) {
                    continue;
                }
                Font font = new Font.Builder(descriptor).setWeight(fontInfo.c)
                        .setSlant(fontInfo.d ? FontStyle.FONT_SLANT_ITALIC : FontStyle.FONT_SLANT_UPRIGHT)
                        .setTtcIndex(fontInfo.b).build();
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

    public static int styleDistance(FontStyle fontStyle, FontStyle fontStyle2) {
        return Math.abs(fontStyle.getWeight() - fontStyle2.getWeight()) / 100 + (fontStyle.getSlant() == fontStyle2.getSlant() ? 0 : 2);
    }

    public static Path makeLine(float f, float f2, float f3, float f4) {
        Path path = new Path();
        path.moveTo(f, f2);
        path.lineTo(f3, f4);
        return path;
    }

    public static boolean deleteSurroundingEmoji(V.b connection, Editable editable, int beforeLength, int afterLength,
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
            if (!A1.a_2.S(c) && c != '-') {
                builder.append(c);
            }
        }
        return J1.k_2.v0(J1.k_2.v0(J1.k_2.v0(builder.toString(), 'O', '0'), 'I', '1'), 'L', '1');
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
            parsedUri = new u1.b(e);
        }
        if (u1.c_2.a(parsedUri) != null) {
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
                        List parts = J1.c_2.C0(query, new char[]{}, 6);
                        if (parts.size() > 12) {
                            throw new IllegalArgumentException("Failed requirement.");
                        }
                        ArrayList pairs = new ArrayList<>(v1.f.A(parts));
                        for (String part : (List<String>) parts) {
                            if (!J1.c_2.x0(part, '=')) {
                                throw new IllegalArgumentException("Failed requirement.");
                            }
                            List keyValue = J1.c_2.C0(part, new char[]{}, 2);
                            String key = URLDecoder.decode((String) keyValue.get(0), "UTF-8");
                            String decodedValue = URLDecoder.decode((String) keyValue.get(1), "UTF-8");
                            pairs.add(new u1.a_2(key, decodedValue));
                        }
                        // Group the decoded values by parameter name
                        LinkedHashMap grouped = new LinkedHashMap<>();
                        parsedQuery = grouped;
                        int size = pairs.size();
                        int position = 0;
                        while (position < size) {
                            Object pair = pairs.get(position);
                            position++;
                            String key = (String) ((u1.a_2) pair).f;
                            Object values = grouped.get(key);
                            if (values == null) {
                                values = new ArrayList<>();
                                grouped.put(key, values);
                            }
                            ((List) values).add((String) ((u1.a_2) pair).g);
                        }
                    } catch (Throwable e) {
                        parsedQuery = new u1.b(e);
                    }
                    if (u1.c_2.a(parsedQuery) != null) {
                        throw new IllegalArgumentException("Scan the pairing QR shown on your Tillbridge POS.");
                    }
                    Map params = (Map) parsedQuery;
                    if (Intrinsics.areEqual(params.keySet(), p1.h_2.x(new String[]{"", "code", "expiresAt", "address"}))) {
                        List versions = (List) params.get("");
                        if (Intrinsics.areEqual(versions != null ? (String) v1.d_2.F(versions) : null, "1")) {
                            List codes = (List) params.get("code");
                            String code;
                            if (codes == null || (code = (String) v1.d_2.F(codes)) == null) {
                                code = "";
                            }
                            String normalized = normalizeCode(code);
                            checkCode: {
                                if (normalized.length() == 20) {
                                    for (; index < normalized.length(); index++) {
                                        if (!J1.c_2.x0("0123456789ABCDEFGHJKMNPQRSTVWXYZ", normalized.charAt(index))) {
                                            break checkCode;
                                        }
                                    }
                                    Object parsedExpiry;
                                    try {
                                        List expiries = (List) params.get("expiresAt");
                                        parsedExpiry = Instant.parse(expiries != null ? (String) v1.d_2.F(expiries) : null);
                                    } catch (Throwable e) {
                                        parsedExpiry = new u1.b(e);
                                    }
                                    if (u1.c_2.a(parsedExpiry) != null) {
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
                                    ArrayList origins = new ArrayList<>(v1.f.A(addresses));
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
                                                    if (host != null && !J1.c_2.B0(host) && addressUri.getUserInfo() == null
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
                                                origin = new u1.b(e);
                                            }
                                        }
                                        if (u1.c_2.a(origin) != null) {
                                            throw new IllegalArgumentException("Scan the pairing QR shown on your Tillbridge POS.");
                                        }
                                        origins.add((String) origin);
                                    }
                                    List uniqueOrigins = v1.d_2.B(origins);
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
            uri = new URI(J1.c_2.G0(J1.c_2.F0(address).toString(), '/'));
        } catch (Exception e) {
            throw new IllegalArgumentException("Enter the POS HTTPS address, for example https://pos.example.com:8080.");
        }
        if (Intrinsics.areEqual(uri.getScheme(), "https")) {
            String host = uri.getHost();
            if (host != null && !J1.c_2.B0(host) && uri.getRawUserInfo() == null && uri.getRawQuery() == null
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
    public void a(j.l_2 menu, boolean allMenusAreClosing) {}

    public ViewModel createFactory(Class modelClass) {
        switch (kind) {
            case 11:
                return new a0.a_2();
            default:
                return new FragmentManagerViewModel(true);
        }
    }

    public Typeface createTypeface(Context context, List fontLists, int style) {
        ContentResolver resolver = context.getContentResolver();
        try {
            FontFamily fontFamily = buildFontFamily((J.l_2[]) fontLists.get(0), resolver);
            if (fontFamily == null) {
                return null;
            }
            Typeface.CustomFallbackBuilder builder = new Typeface.CustomFallbackBuilder(fontFamily);
            for (int index = 1; index < fontLists.size(); index++) {
                FontFamily fallback = buildFontFamily((J.l_2[]) fontLists.get(index), resolver);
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
        p1.h_2.h(12, data.length);
        byte[] iv = Arrays.copyOfRange(data, 0, 12);
        cipher.init(2, key, new GCMParameterSpec(128, iv));
        int length = data.length;
        p1.h_2.h(length, data.length);
        byte[] encrypted = Arrays.copyOfRange(data, 12, length);
        byte[] plain = cipher.doFinal(encrypted);
        Charset charset = J1.a_2.a;
        return new String(plain, charset);
    }

    public String encrypt(String plain) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException,
            KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException,
            CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(1, getOrCreateKey());
        byte[] iv = cipher.getIV();
        byte[] bytes = plain.getBytes(J1.a_2.a);
        byte[] encrypted = cipher.doFinal(bytes);
        // Stored as IV followed by ciphertext
        int ivLength = iv.length;
        int encryptedLength = encrypted.length;
        byte[] combined = Arrays.copyOf(iv, ivLength + encryptedLength);
        System.arraycopy(encrypted, 0, combined, ivLength, encryptedLength);
        return Base64.encodeToString(combined, 2);
    }

    @Override
    public boolean g(j.l_2 subMenu) {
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
    public void l() {
        switch (kind) {
            case 16:
                break;
            default:
                Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED");
                break;
        }
    }

    @Override
    public void n(int code, Object data) {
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
    public void onScrollLimit(int i, int i2, int i3, boolean z) {
    }

    @Override
    public void onScrollProgress(int i, int i2, int i3, int i4) {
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

    public void updateMaxElevation(A0.s_2 cardDelegate, float elevation) {
        o.b background = (o.b) (Drawable) cardDelegate.g;
        o.a_2 cardView = (o.a_2) cardDelegate.h;
        boolean useCompatPadding = cardView.getUseCompatPadding();
        boolean preventCornerOverlap = cardView.getPreventCornerOverlap();
        if (elevation != background.e || background.f != useCompatPadding || background.g != preventCornerOverlap) {
            background.e = elevation;
            background.f = useCompatPadding;
            background.g = preventCornerOverlap;
            background.b(null);
            background.invalidateSelf();
        }
        if (!cardView.getUseCompatPadding()) {
            cardDelegate.p0(0, 0, 0, 0);
            return;
        }
        o.b currentBackground = (o.b) (Drawable) cardDelegate.g;
        float maxElevation = currentBackground.e;
        float radius = currentBackground.a;
        int horizontalPadding = (int) Math.ceil(o.c_2.a(maxElevation, radius, cardView.getPreventCornerOverlap()));
        int verticalPadding = (int) Math.ceil(o.c_2.b(maxElevation, radius, cardView.getPreventCornerOverlap()));
        cardDelegate.p0(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
    }
}
