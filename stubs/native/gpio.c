/*
 * Stand-in for the board's native GPIO library "Gpio" (libGpio.so), which
 * com.welmevio.gpio.LinuxGPIONativeLib loads through JNA (its interface NativeGPIO). It is a device
 * stand-in written from that class's calls alone: it drives no hardware.
 *
 * Pins live in memory and each is mirrored to one file, named by the pin name and holding "0" or
 * "1", in the folder named by the environment variable GPIO_STUB_DIR (default ./gpio-pins). A run
 * sets an input by writing its file and sees an output in its file.
 * - The level in memory of an input is the one last seen by the monitor; it is read from the file
 *   when the pin joins the list of watched inputs (a missing file is written as "0").
 * - start() blocks while it polls the files of the listed inputs every POLL_MS ms, until stop().
 *   On changes it fires the GPI-change callback (names, values, length), applies the GPI actions
 *   and fires the GPO-state callback after each applied action (action string = the GPI's name).
 *   - Sequence action: each change of one of its GPIs puts the next value of its sequence on its
 *     GPOs (bit i on the i-th GPO counted from the end of the list), wrapping round.
 *   - Mirror action: its GPOs take the level of its GPI.
 * - invertGPI/invertGPO invert the levels read from inputs and written to outputs.
 * - debug(level) prints what it does on stdout when level > 0.
 */
#include <errno.h>
#include <pthread.h>
#include <stdatomic.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <time.h>

#define MAX_PINS 256
#define MAX_NAME 64
#define MAX_ACTIONS 64
#define MAX_LINKS 32
#define MAX_SEQ 256
#define POLL_MS 5

typedef void (*gpi_change_cb)(const char **gpi_names, int *gpi_values, int length);
typedef void (*gpo_state_cb)(const char *action_string, int *gpos_value, const char **gpos_name,
		int array_length, const char **gpis, int *gpis_values, int gpis_length);

typedef struct {
	char name[MAX_NAME];
	int level;	/* the level on the pin (its file), before inversion */
	int output;	/* written as an output */
} pin_t;

typedef struct {
	int mirror;
	int gpis[MAX_LINKS], ngpis;
	int gpos[MAX_LINKS], ngpos;
	int seq[MAX_SEQ], nseq, index;
} action_t;

/* what the GPO-state callback gets after an action was applied */
typedef struct {
	int gpi;
	const char *gpo_names[MAX_LINKS], *gpi_names[MAX_LINKS];
	int gpo_values[MAX_LINKS], gpi_values[MAX_LINKS], ngpos, ngpis;
} report_t;

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static pin_t pins[MAX_PINS];	/* never removed, so their names stay valid */
static int npins;
static int watched[MAX_PINS], nwatched;
static action_t actions[MAX_ACTIONS];
static int nactions;
static int dbg, inv_gpi, inv_gpo, running;
static atomic_int stop_requested;
static gpi_change_cb gpi_cb;
static gpo_state_cb gpo_cb;
static char text[MAX_PINS * (MAX_NAME + 1) + 1];	/* the string that list getters return */

#define DBG(...) do { if (dbg > 0) { printf("[libGpio] " __VA_ARGS__); printf("\n"); fflush(stdout); } } while (0)

static const char *pin_dir(void)
{
	static char dir[1024];
	if (!dir[0]) {
		const char *env = getenv("GPIO_STUB_DIR");
		snprintf(dir, sizeof dir, "%s", env && *env ? env : "gpio-pins");
		if (mkdir(dir, 0777) != 0 && errno != EEXIST)
			fprintf(stderr, "[libGpio] cannot create %s\n", dir);
	}
	return dir;
}

/* the level in a pin's file, or -1 when it is missing or holds neither 0 nor 1 */
static int read_file(const char *name)
{
	char path[1200], c = 0;
	snprintf(path, sizeof path, "%s/%s", pin_dir(), name);
	FILE *f = fopen(path, "r");
	if (!f)
		return -1;
	int n = fread(&c, 1, 1, f);
	fclose(f);
	return n == 1 && (c == '0' || c == '1') ? c - '0' : -1;
}

/* written to a temporary file and renamed, so readers never see a half-written file */
static void write_file(const char *name, int level)
{
	char path[1200], tmp[1200];
	snprintf(path, sizeof path, "%s/%s", pin_dir(), name);
	snprintf(tmp, sizeof tmp, "%s/.%s.tmp", pin_dir(), name);
	FILE *f = fopen(tmp, "w");
	if (!f) {
		fprintf(stderr, "[libGpio] cannot write %s\n", tmp);
		return;
	}
	fputs(level ? "1" : "0", f);
	fclose(f);
	rename(tmp, path);
}

/* the pin's index, made when it is new; -1 for a name that cannot be a pin */
static int pin(const char *name)
{
	if (!name || !*name || strchr(name, '/') || strlen(name) >= MAX_NAME)
		return -1;
	for (int i = 0; i < npins; i++)
		if (strcmp(pins[i].name, name) == 0)
			return i;
	if (npins == MAX_PINS) {
		fprintf(stderr, "[libGpio] too many pins\n");
		return -1;
	}
	strcpy(pins[npins].name, name);
	pins[npins].level = 0;
	pins[npins].output = 0;
	return npins++;
}

static int find(const int *list, int n, int p)
{
	for (int i = 0; i < n; i++)
		if (list[i] == p)
			return i;
	return -1;
}

/* an input not yet watched takes its level from its file (made "0" when missing) */
static int input(const char *name)
{
	int p = pin(name);
	if (p < 0)
		return -1;
	if (find(watched, nwatched, p) < 0) {
		int level = read_file(name);
		if (level < 0)
			write_file(name, level = 0);
		pins[p].level = level;
	}
	pins[p].output = 0;
	return p;
}

static void set_output(int p, int high)
{
	pins[p].level = (high != 0) ^ inv_gpo;
	pins[p].output = 1;
	write_file(pins[p].name, pins[p].level);
	DBG("GPO %s = %d (pin %d)", pins[p].name, high != 0, pins[p].level);
}

static int logical(int p)
{
	return pins[p].level ^ (pins[p].output ? inv_gpo : inv_gpi);
}

static void remove_at(int *list, int *n, int i)
{
	memmove(list + i, list + i + 1, (*n - i - 1) * sizeof *list);
	(*n)--;
}

static void drop_empty_actions(void)
{
	int k = 0;
	for (int i = 0; i < nactions; i++)
		if (actions[i].ngpis > 0 && actions[i].ngpos > 0)
			actions[k++] = actions[i];
	nactions = k;
}

/* removes every connection of the GPI */
static void disconnect(int gpi)
{
	for (int i = 0; i < nactions; i++) {
		int at = find(actions[i].gpis, actions[i].ngpis, gpi);
		if (at >= 0)
			remove_at(actions[i].gpis, &actions[i].ngpis, at);
	}
	drop_empty_actions();
}

static action_t *new_action(void)
{
	if (nactions == MAX_ACTIONS) {
		fprintf(stderr, "[libGpio] too many actions\n");
		return NULL;
	}
	action_t *a = &actions[nactions++];
	memset(a, 0, sizeof *a);
	return a;
}

/* adds the GPO to the GPI's action; a GPI without one gets a mirror action */
static void connect(int gpi, int gpo)
{
	action_t *a = NULL;
	for (int i = 0; i < nactions && !a; i++)
		if (find(actions[i].gpis, actions[i].ngpis, gpi) >= 0)
			a = &actions[i];
	if (!a) {
		if (!(a = new_action()))
			return;
		a->mirror = 1;
		a->gpis[a->ngpis++] = gpi;
	}
	if (find(a->gpos, a->ngpos, gpo) < 0 && a->ngpos < MAX_LINKS)
		a->gpos[a->ngpos++] = gpo;
}

static const char *join(const int *list, int n)
{
	text[0] = 0;
	for (int i = 0; i < n; i++) {
		if (i)
			strcat(text, ",");
		strcat(text, pins[list[i]].name);
	}
	return text;
}

void debug(int level)
{
	dbg = level;
	DBG("debug %d", level);
}

void invertGPI(int invert)
{
	pthread_mutex_lock(&lock);
	inv_gpi = invert != 0;
	pthread_mutex_unlock(&lock);
	DBG("invertGPI %d", invert);
}

void invertGPO(int invert)
{
	pthread_mutex_lock(&lock);
	inv_gpo = invert != 0;
	pthread_mutex_unlock(&lock);
	DBG("invertGPO %d", invert);
}

/* declares the inputs without watching them */
void initGPIOs(const char **availableGPIs, int length)
{
	pthread_mutex_lock(&lock);
	for (int i = 0; i < length; i++)
		input(availableGPIs[i]);
	pthread_mutex_unlock(&lock);
}

/* an output's level as set, an input's level as read now; -1 for a bad name */
signed char getStateGPIO(const char *gpi_name)
{
	pthread_mutex_lock(&lock);
	int p = pin(gpi_name), level = -1;
	if (p >= 0) {
		level = logical(p);
		if (!pins[p].output) {
			int f = read_file(gpi_name);
			if (f >= 0)
				level = f ^ inv_gpi;
		}
	}
	pthread_mutex_unlock(&lock);
	DBG("get %s = %d", gpi_name ? gpi_name : "(null)", level);
	return level;
}

int setStateGPIO(const char *gpo_name, signed char state)
{
	pthread_mutex_lock(&lock);
	int p = pin(gpo_name);
	if (p >= 0)
		set_output(p, state);
	pthread_mutex_unlock(&lock);
	return p >= 0 ? 0 : -1;
}

static void watch(const char *name)
{
	int p = pin(name);
	if (p >= 0 && find(watched, nwatched, p) < 0) {
		input(name);
		watched[nwatched++] = p;
		DBG("watching %s", name);
	}
}

/* replaces the list unless append; inputs already listed keep the level last seen */
void setGPIlist(const char **gpi_name, int len_name, int append)
{
	pthread_mutex_lock(&lock);
	if (!append) {
		for (int i = nwatched - 1; i >= 0; i--) {
			int keep = 0;
			for (int j = 0; j < len_name && !keep; j++)
				keep = gpi_name[j] && strcmp(gpi_name[j], pins[watched[i]].name) == 0;
			if (!keep)
				remove_at(watched, &nwatched, i);
		}
	}
	for (int i = 0; i < len_name; i++)
		watch(gpi_name[i]);
	pthread_mutex_unlock(&lock);
}

void addGPI(const char *gpi_name)
{
	pthread_mutex_lock(&lock);
	watch(gpi_name);
	pthread_mutex_unlock(&lock);
}

/* the listed inputs, comma separated */
const char *getGPIList(void)
{
	pthread_mutex_lock(&lock);
	const char *s = join(watched, nwatched);
	pthread_mutex_unlock(&lock);
	return s;
}

void deleteGPIlistElment(const char *gpi)
{
	pthread_mutex_lock(&lock);
	int p = pin(gpi), at = p < 0 ? -1 : find(watched, nwatched, p);
	if (at >= 0)
		remove_at(watched, &nwatched, at);
	pthread_mutex_unlock(&lock);
}

void clearGPIlist(void)
{
	pthread_mutex_lock(&lock);
	nwatched = 0;
	pthread_mutex_unlock(&lock);
	DBG("GPI list cleared");
}

/* one action for all the GPIs, replacing their earlier connections; the sequence starts at its first value */
void setGPIAction(const char **gpi_name, int len_name_gpi, const char **gpo_name, int len_name_gpo,
		const char **gpo_value, int len_values)
{
	pthread_mutex_lock(&lock);
	for (int i = 0; i < len_name_gpi; i++) {
		int p = pin(gpi_name[i]);
		if (p >= 0)
			disconnect(p);
	}
	action_t *a = new_action();
	if (a) {
		for (int i = 0; i < len_name_gpi && a->ngpis < MAX_LINKS; i++) {
			int p = input(gpi_name[i]);
			if (p >= 0)
				a->gpis[a->ngpis++] = p;
		}
		for (int i = 0; i < len_name_gpo && a->ngpos < MAX_LINKS; i++) {
			int p = pin(gpo_name[i]);
			if (p >= 0)
				a->gpos[a->ngpos++] = p;
		}
		for (int i = 0; i < len_values && i < MAX_SEQ; i++)
			a->seq[a->nseq++] = (int) strtol(gpo_value[i], NULL, 10);
		if (a->nseq == 0)
			nactions--;
		else
			drop_empty_actions();
	}
	pthread_mutex_unlock(&lock);
	DBG("GPI action on %d GPIs, %d GPOs, %d values", len_name_gpi, len_name_gpo, len_values);
}

/* gpo_name[i] follows gpi_name[i] */
void setGPIMirrorAction(const char **gpi_name, const char **gpo_name, int len)
{
	pthread_mutex_lock(&lock);
	for (int i = 0; i < len; i++) {
		int p = pin(gpi_name[i]);
		if (p >= 0)
			disconnect(p);
	}
	for (int i = 0; i < len; i++) {
		int gpi = input(gpi_name[i]), gpo = pin(gpo_name[i]);
		if (gpi >= 0 && gpo >= 0)
			connect(gpi, gpo);
	}
	pthread_mutex_unlock(&lock);
	DBG("GPI mirror action on %d pairs", len);
}

void resetGPIGPOmap(void)
{
	pthread_mutex_lock(&lock);
	nactions = 0;
	pthread_mutex_unlock(&lock);
}

void addGPOtoGPIconnectionList(const char *gpi, const char *gpo)
{
	pthread_mutex_lock(&lock);
	int i = pin(gpi), o = pin(gpo);
	if (i >= 0 && o >= 0)
		connect(input(gpi), o);
	pthread_mutex_unlock(&lock);
}

/* the GPOs that the GPI drives, comma separated */
const char *getGPIconnectionList(const char *gpi)
{
	int gpos[MAX_PINS], n = 0;
	pthread_mutex_lock(&lock);
	int p = pin(gpi);
	for (int i = 0; i < nactions && p >= 0; i++)
		if (find(actions[i].gpis, actions[i].ngpis, p) >= 0)
			for (int j = 0; j < actions[i].ngpos; j++)
				if (find(gpos, n, actions[i].gpos[j]) < 0 && n < MAX_PINS)
					gpos[n++] = actions[i].gpos[j];
	const char *s = join(gpos, n);
	pthread_mutex_unlock(&lock);
	return s;
}

void deleteGPIconnectionList(const char *gpi)
{
	pthread_mutex_lock(&lock);
	int p = pin(gpi);
	if (p >= 0)
		disconnect(p);
	pthread_mutex_unlock(&lock);
	DBG("connections of %s deleted", gpi ? gpi : "(null)");
}

void deleteGPOofGPIconnectionList(const char *gpi, const char *gpo)
{
	pthread_mutex_lock(&lock);
	int i = pin(gpi), o = pin(gpo);
	for (int k = 0; k < nactions && i >= 0 && o >= 0; k++) {
		int at = find(actions[k].gpos, actions[k].ngpos, o);
		if (at >= 0 && find(actions[k].gpis, actions[k].ngpis, i) >= 0)
			remove_at(actions[k].gpos, &actions[k].ngpos, at);
	}
	drop_empty_actions();
	pthread_mutex_unlock(&lock);
}

/* prints, for each listed input, the outputs its changes drive */
void interruptionsByGPIlistOfGPOs(void)
{
	pthread_mutex_lock(&lock);
	for (int i = 0; i < nwatched; i++) {
		printf("GPI %s:", pins[watched[i]].name);
		for (int k = 0; k < nactions; k++)
			if (find(actions[k].gpis, actions[k].ngpis, watched[i]) >= 0)
				printf(" %s[%s]", actions[k].mirror ? "mirror" : "sequence",
						join(actions[k].gpos, actions[k].ngpos));
		printf("\n");
	}
	fflush(stdout);
	pthread_mutex_unlock(&lock);
}

static void apply(action_t *a, int gpi, report_t *r)
{
	int value = 0;
	if (!a->mirror) {
		a->index = (a->index + 1) % a->nseq;
		value = a->seq[a->index];
	}
	r->gpi = gpi;
	r->ngpos = a->ngpos;
	for (int i = 0; i < a->ngpos; i++) {
		int bit = a->ngpos - 1 - i;	/* bit 0 goes to the last GPO */
		int high = a->mirror ? logical(gpi) : bit < 31 && ((value >> bit) & 1);
		set_output(a->gpos[i], high);
		r->gpo_names[i] = pins[a->gpos[i]].name;
		r->gpo_values[i] = high;
	}
	r->ngpis = a->ngpis;
	for (int i = 0; i < a->ngpis; i++) {
		r->gpi_names[i] = pins[a->gpis[i]].name;
		r->gpi_values[i] = logical(a->gpis[i]);
	}
}

static void poll_inputs(void)
{
	const char *names[MAX_PINS];
	int values[MAX_PINS], changed[MAX_PINS], n = 0, nreports = 0;
	report_t *reports = NULL;

	pthread_mutex_lock(&lock);
	for (int i = 0; i < nwatched; i++) {
		pin_t *p = &pins[watched[i]];
		int level = read_file(p->name);
		if (level < 0 || level == p->level)
			continue;
		p->level = level;
		changed[n] = watched[i];
		names[n] = p->name;
		values[n++] = level ^ inv_gpi;
		DBG("GPI %s changed to %d", p->name, level ^ inv_gpi);
	}
	if (n > 0 && nactions > 0)
		reports = malloc(sizeof *reports * n * nactions);
	for (int c = 0; c < n && reports; c++)
		for (int k = 0; k < nactions; k++)
			if (find(actions[k].gpis, actions[k].ngpis, changed[c]) >= 0)
				apply(&actions[k], changed[c], &reports[nreports++]);
	gpi_change_cb on_gpi = gpi_cb;
	gpo_state_cb on_gpo = gpo_cb;
	pthread_mutex_unlock(&lock);

	/* called without the lock, so a callback may call back into the library */
	if (n > 0 && on_gpi)
		on_gpi(names, values, n);
	for (int i = 0; i < nreports && on_gpo; i++) {
		report_t *r = &reports[i];
		on_gpo(pins[r->gpi].name, r->gpo_values, r->gpo_names, r->ngpos, r->gpi_names,
				r->gpi_values, r->ngpis);
	}
	free(reports);
}

/* a stop() that comes before start() makes it return at once */
void stop(void)
{
	atomic_store(&stop_requested, 1);
	DBG("stop");
}

void start(void)
{
	struct timespec pause = { 0, POLL_MS * 1000000L };
	pthread_mutex_lock(&lock);
	int busy = running;
	running = 1;
	pthread_mutex_unlock(&lock);
	if (busy)
		return;
	DBG("monitor started");
	while (!atomic_load(&stop_requested)) {
		poll_inputs();
		nanosleep(&pause, NULL);
	}
	pthread_mutex_lock(&lock);
	running = 0;
	atomic_store(&stop_requested, 0);
	pthread_mutex_unlock(&lock);
	DBG("monitor stopped");
}

void registerCallbackGpiChangeInterruption(gpi_change_cb callback)
{
	pthread_mutex_lock(&lock);
	gpi_cb = callback;
	pthread_mutex_unlock(&lock);
}

void registerCallbackGpoStateInterruption(gpo_state_cb callback)
{
	pthread_mutex_lock(&lock);
	gpo_cb = callback;
	pthread_mutex_unlock(&lock);
}
