// Runs the script of src/main/assets/mdx2.0/output.html in a vm context, as the app's WebView would,
// feeding it the shipped .mdx files. Usage (from the project root): node src/test/js/mdx_page_test.js
'use strict';
const assert = require('node:assert/strict');
const fs = require('node:fs');
const path = require('node:path');
const vm = require('node:vm');

const root = path.resolve(__dirname, '../../..');
const assets = path.join(root, 'src/main/assets');
const MAIN = '意汉汉意词典109910单词';

const alerts = [];
const listeners = {};
const sandbox = {
  alert: (m) => alerts.push(String(m)),
  addEventListener: (t, f) => (listeners[t] = listeners[t] || []).push(f),
  atob, TextDecoder, DecompressionStream, console, setTimeout,
};
sandbox.window = sandbox;
vm.createContext(sandbox);
const html = fs.readFileSync(path.join(assets, 'mdx2.0/output.html'), 'utf8');
for (const m of html.matchAll(/<script>([\s\S]*?)<\/script>/g)) vm.runInContext(m[1], sandbox);

async function waitFor(n) {
  for (let t = 0; alerts.length < n && t < 500; t++) await new Promise((r) => setTimeout(r, 10));
  assert.ok(alerts.length >= n, 'timed out waiting for alert #' + n + ', got ' + JSON.stringify(alerts));
}
async function lookup(word) {
  const n = alerts.length + 1;
  sandbox.mdxGetContents(word);
  await waitFor(n);
  const msg = alerts[n - 1];
  assert.ok(msg.startsWith('mdxOnGetContents:'), msg);
  const rows = JSON.parse(msg.slice('mdxOnGetContents:'.length));
  assert.equal(rows.length, 3, 'one row per dictionary');
  return rows;
}
const row = (rows, pred) => rows.find((r) => pred(r[0]));
const isMain = (t) => t === MAIN;
const isProv = (t) => t.includes('Italian Proverbs');
const isEng = (t) => t === 'Italiano-English Mini';

const tests = [];
const test = (name, fn) => tests.push([name, fn]);

test('document ready, then object made before a pending lookup answers', async () => {
  (listeners.load || []).forEach((f) => f());
  assert.deepEqual(alerts, ['mdxOnDocumentReady']);
  const dir = path.join(assets, 'mdxFiles');
  const files = fs.readdirSync(dir).filter((f) => f.endsWith('.mdx')).sort();
  assert.equal(files.length, 3);
  const b64 = files.map((f) => fs.readFileSync(path.join(dir, f)).toString('base64')).join('<mdx>');
  sandbox.mdxMakeObject(b64);
  sandbox.mdxGetContents('lago'); // asked before parsing has finished
  await waitFor(3);
  assert.equal(alerts[1], 'mdxOnMakeObject');
  assert.ok(alerts[2].startsWith('mdxOnGetContents:'));
});

test('word only in the main dictionary', async () => {
  const rows = await lookup('lago');
  assert.ok(row(rows, isMain) && row(rows, isProv) && row(rows, isEng), JSON.stringify(rows.map((r) => r[0])));
  const [, key, rec] = row(rows, isMain);
  assert.equal(key, 'lago');
  assert.ok(rec.startsWith('湖<br>------------------------------<br>★《意汉词典》★<br>[I.]<br>'), rec);
  assert.ok(rec.includes('il lago di Como 科莫湖'));
  assert.ok(!rec.includes('\0'));
  for (const r of rows.filter((r) => !isMain(r[0]))) assert.deepEqual(r.slice(1), ['lago', 'nil']);
});

test('word in two dictionaries', async () => {
  const rows = await lookup('casa');
  assert.equal(rows.filter((r) => r[2] !== 'nil').length, 2);
  assert.ok(row(rows, isMain)[2].startsWith('房子★★家<br>'));
  assert.ok(row(rows, isEng)[2].includes('house, home'));
  assert.deepEqual(row(rows, isProv).slice(1), ['casa', 'nil']);
});

test('word in all three, stored and zlib blocks', async () => {
  const rows = await lookup('parlare');
  assert.ok(rows.every((r) => r[1] === 'parlare' && r[2] !== 'nil'));
  const prov = row(rows, isProv)[2];
  assert.ok(prov.includes('<b>INDICATIVO</b> presente: io parlo'));
  assert.ok(prov.includes('<b>SYNONYMS</font></b>') && prov.includes('<b>ANTONYMS</font></b>'));
});

test('exact match first, else case-insensitive', async () => {
  assert.equal(row(await lookup('CASA'), isMain)[1], 'casa');
  const rows = await lookup('roma');
  assert.deepEqual(row(rows, isEng).slice(0, 2), ['Italiano-English Mini', 'Roma']);
  assert.equal(row(rows, isMain)[2], 'nil');
});

test('word in no dictionary', async () => {
  for (const w of ['zzzz', 'constructor']) {
    const rows = await lookup(w);
    for (const r of rows) assert.deepEqual(r.slice(1), [w, 'nil']);
  }
});

(async () => {
  let passed = 0, failed = 0;
  for (const [name, fn] of tests) {
    try {
      await fn();
      passed++;
      console.log('ok - ' + name);
    } catch (e) {
      failed++;
      console.log('not ok - ' + name + '\n' + (e && e.stack));
    }
  }
  console.log(passed + ' passed, ' + failed + ' failed');
  process.exitCode = failed ? 1 : 0;
})();
