package cn.selberix.ucc

import java.io.File
import java.net.ServerSocket
import java.net.Socket

/** A mosquitto broker on a free 127.0.0.1 port that lets in only [user] with [password]. */
class Broker(val user: String, val password: String) {
    val port = ServerSocket(0).use { it.localPort }
    val url = "tcp://127.0.0.1:$port"
    private val dir = File("target/mosquitto-$port").apply { mkdirs() }
    private var process: Process? = null

    fun start(): Broker {
        val passwords = File(dir, "passwords").apply { delete() }
        ProcessBuilder("mosquitto_passwd", "-c", "-b", passwords.absolutePath, user, password).start().waitFor()
        val conf = File(dir, "mosquitto.conf")
        conf.writeText("user ${System.getProperty("user.name")}\nlistener $port 127.0.0.1\nallow_anonymous false\npassword_file ${passwords.absolutePath}\n")
        process = ProcessBuilder("/usr/sbin/mosquitto", "-c", conf.absolutePath)
            .redirectErrorStream(true).redirectOutput(File(dir, "log")).start()
        val end = System.currentTimeMillis() + 5000
        while (System.currentTimeMillis() < end) {
            // Each failed connect waits 20 ms; after 5 s start throws IllegalStateException.
            try { Socket("127.0.0.1", port).close(); return this } catch (e: Exception) { Thread.sleep(20) }
        }
        error("mosquitto did not start")
    }

    fun stop() {
        process?.destroy()
        process?.waitFor()
    }
}
