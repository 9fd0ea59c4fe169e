/*
 * STAND-IN for a UART's parity support (a device, not rebuilt here). Linux pseudo-terminals
 * refuse parity settings, and SerialWrapper always asks for even parity. Loaded with LD_PRELOAD
 * into the library's JVM, this remembers the parity bits asked for in tcsetattr, passes the
 * settings on without PARENB/PARODD, and reports the remembered bits back from tcgetattr.
 *
 * Built by stubs/serial-port.sh: gcc -shared -fPIC -o target/parity-shim.so stubs/parity-shim.c -ldl
 */
#define _GNU_SOURCE
#include <dlfcn.h>
#include <termios.h>

#define MAX_FD 1024
#define PARITY_BITS (PARENB | PARODD)

static tcflag_t parity[MAX_FD];

int tcsetattr(int fd, int actions, const struct termios *t)
{
    static int (*real_tcsetattr)(int, int, const struct termios *);
    struct termios copy = *t;
    if (!real_tcsetattr)
        real_tcsetattr = dlsym(RTLD_NEXT, "tcsetattr");
    if (fd >= 0 && fd < MAX_FD)
        parity[fd] = t->c_cflag & PARITY_BITS;
    copy.c_cflag &= ~PARITY_BITS;
    return real_tcsetattr(fd, actions, &copy);
}

int tcgetattr(int fd, struct termios *t)
{
    static int (*real_tcgetattr)(int, struct termios *);
    int result;
    if (!real_tcgetattr)
        real_tcgetattr = dlsym(RTLD_NEXT, "tcgetattr");
    result = real_tcgetattr(fd, t);
    if (result == 0 && fd >= 0 && fd < MAX_FD)
        t->c_cflag = (t->c_cflag & ~PARITY_BITS) | parity[fd];
    return result;
}
