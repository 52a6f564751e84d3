// Stand-in, for runs and tests on this machine, for the three outside servers that CloverService talks to:
// - the code relay (socket.io) and the OAuth authorization service, on http://127.0.0.1:7004;
// - the Clover payment device's REST API, on https://127.0.0.1:12346 (certificate made by with-standin.sh).
// It is not the real service: it keeps what it issues in memory and answers from that.
// Usage: node standin.js [tender label, "Credit Card" by default or "Debit Card"]
const fs = require('fs'), http = require('http'), https = require('https'), crypto = require('crypto');
const { Server } = require('socket.io');

let label = process.argv[2] || 'Credit Card';
const codes = new Set(), tokens = new Set(), payments = new Map(), seen = [];
const fresh = () => crypto.randomBytes(9).toString('hex').toUpperCase();

function answer(req, res, status, body, what) {
  console.log(`${req.method} ${req.url.split('?')[0]} device=${req.headers['x-clover-device-id'] || '-'} -> ${status} ${what}`);
  res.writeHead(status, { 'Content-Type': 'application/json' });
  res.end(JSON.stringify(body));
}

// Relay and authorization. /authorize is what the merchant's consent does: a fresh code, emitted on the
// relay under the merchant id. /tender sets the card the next customer presents. /seen lists what the device received.
const relay = http.createServer((req, res) => {
  const url = new URL(req.url, 'http://127.0.0.1'), q = url.searchParams;
  if (url.pathname === '/authorize') {
    const code = fresh();
    codes.add(code);
    io.emit(q.get('merchant_id'), { code });
    answer(req, res, 200, { code }, `code sent on ${q.get('merchant_id')} to ${io.engine.clientsCount} client(s)`);
  } else if (url.pathname === '/oauth/token') {
    if (!codes.delete(q.get('code'))) return answer(req, res, 400, { error: 'invalid code' }, 'unknown code');
    const token = fresh();
    tokens.add(token);
    answer(req, res, 200, { access_token: token }, 'token issued');
  } else if (url.pathname === '/tender') {
    label = q.get('label');
    answer(req, res, 200, { label }, `next card: ${label}`);
  } else if (url.pathname === '/seen') {
    res.end(JSON.stringify(seen));
  } else {
    answer(req, res, 404, { error: 'not found' }, 'unknown');
  }
});
const io = new Server(relay);

// The payment device.
const run = __dirname + '/run/';
https.createServer({ key: fs.readFileSync(run + 'key.pem'), cert: fs.readFileSync(run + 'cert.pem') }, (req, res) => {
  let data = '';
  req.on('data', chunk => data += chunk);
  req.on('end', () => {
    const body = data ? JSON.parse(data) : {}, key = req.headers['idempotency-key'];
    const reply = (status, json, what) => {
      seen.push({ path: req.url, device: req.headers['x-clover-device-id'], key, body, status });
      answer(req, res, status, json, what);
    };
    const token = (req.headers.authorization || '').replace(/^Bearer /, '');
    if (!tokens.has(token)) return reply(401, { message: 'Unauthorized' }, 'token refused');
    const [, id, action] = req.url.match(/^\/connect\/v1\/payments(?:\/([^/]+)\/(void|refunds))?$/) || [];
    if (req.url === '/connect/v1/device/ping') return reply(200, { connected: true }, 'connected');
    if (req.url === '/connect/v1/device/display') return reply(200, {}, `display "${body.text}" beep=${body.beep}`);
    if (req.url === '/connect/v1/device/welcome') return reply(200, {}, 'welcome screen');
    if (req.url === '/connect/v1/payments') {
      if (!(body.amount > 0)) return reply(400, { message: 'invalid amount' }, 'payment refused');
      const payment = { id: fresh(), amount: body.amount, externalPaymentId: body.externalPaymentId, tender: { label } };
      payments.set(payment.id, { payment, key });
      return reply(200, { payment }, `payment ${payment.id} of ${body.amount} cents, key ${key}, ${label}`);
    }
    if (!id) return reply(404, { message: 'Not found' }, 'unknown path');
    const known = payments.get(id);
    if (!known) return reply(404, { message: 'Payment not found' }, `unknown payment ${id}`);
    if (action === 'void') return reply(200, { paymentId: id, voidReason: body.voidReason }, `payment ${id} voided (${body.voidReason})`);
    const refund = { id: fresh(), amount: known.payment.amount, payment: { id } };
    reply(200, { refund }, `payment ${id} refunded, ${refund.amount} cents`);
  });
}).listen(12346, '127.0.0.1', () => console.log('device on https://127.0.0.1:12346'));
relay.listen(7004, '127.0.0.1', () => console.log('relay and authorization on http://127.0.0.1:7004'));
