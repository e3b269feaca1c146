package app.pos2

/** Lower-case hex SHA-256 of this text's UTF-8 bytes. */
fun String.sha256Hex(): String = PosHelper.sha256Hex(this)

/** What a stored server certificate adds to a connection's signature: its fingerprint. */
fun certificateSignatureParts(certificate: String): List<String> =
    listOf("certificate", certificate.filterNot { it.isWhitespace() }.sha256Hex())
